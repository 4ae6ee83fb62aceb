/*
 * Draws a paged, selectable list of Item2 entries full screen. The list sits between a top banner
 * with logo and city, a bar with a "position of total" counter, and a bottom banner with menu and
 * exit labels. Paging state is firstVisible (first item on the page) plus selected (row within the
 * page); key and pointer handlers change it, then repaint. Opening a row by centre key, right key,
 * digit or tap gathers matching categories and objects into a new ListScreen and makes it current.
 * The soft keys and bottom banner corners open a main or exit menu the same way.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ListCanvas extends Canvas {

    /**
     * Row images, loaded once in the constructor: icon at each row's left edge, arrow 18 pixels
     * from the right. If loading throws IOException, the exception is dropped and the fields stay
     * null.
     */
    private Image icon;
    private Image arrow;
    private int headerHeight = 25; // высота верхнего и нижнего баннеров
    private int barHeight = 35; // высота плашки с заголовком категории и счётчиком
    private int scrollDelta = 0; // сдвиг, меняется стрелками влево/вправо
    private midlet midlet; // родительский мидлет (доступ к строкам, данным и дисплею)
    /**
     * Row within the current page, from 0 to maxVisible; the item it marks is items[firstVisible +
     * selected]. Layout example for the fields below: with screenHeight 320 the list area is 320 -
     * 2*25 - 35 = 235 pixels. 235 / 35 = 6, so maxVisible is 5, and rowHeight is 235 / 6 = 39.
     */
    int selected = 0; // номер выбранной строки на странице
    // индекс последней строки на странице (строк на странице на одну больше)
    private int maxVisible = ((midlet.screenHeight - (headerHeight << 1)) - barHeight) / 35 - 1;
    // id выбраного города
    int cityId = 0;
    // первая запись на текущей странице
    int firstVisible = 0;
    // высота строки списка
    private int rowHeight = ((midlet.screenHeight - (headerHeight << 1)) - barHeight) / (maxVisible + 1);
    /**
     * Only the Y of the press is kept; pointerReleased compares it with the release Y to tell a
     * tap from a drag, and treats 0 as no press seen yet.
     */
    private int pointerY = 0; // Y, где было нажатие пером
    /**
     * Last ListScreen opened from this canvas; each open replaces it with a new instance.
     */
    private ListScreen menu; // текущий экран меню
    /**
     * Drawn in the bottom banner at x 40, between the menu and exit labels; empty by default.
     */
    private String title = "";
    /**
     * Y of the first row. The selection frame and tap hit-testing measure rows from here, and
     * paint starts its rows at the same headerHeight + barHeight.
     */
    private int listTop; // верх области списка

    /**
     * paint and openItem cast every element to Item2, so entries must be Item2 or a subclass such
     * as IndexedEntry.
     */
    Vector items; // элементы списка

    /**
     * The midlet supplies screen size, strings, the city list, the category and object vectors,
     * and the display.
     */
    public ListCanvas(midlet midlet)
    {
        // Field initialisers have already run by this point, so headerHeight and barHeight hold
        // their values here.
        listTop = headerHeight + barHeight;
        this.midlet = midlet;
        items = new Vector();
        try {
            // значок слева от текста строки
            icon = Image.createImage( "/e-icon.JPG" );

            // стрелка справа в строке
            arrow = Image.createImage( "/arrow1.JPG" );
        }
        catch(IOException exception) {
        }

        // Full-screen mode gives paint the whole display, whose layout is sized from
        // midlet.screenWidth and screenHeight.
        setFullScreenMode( true );
    }

    // ========================
    // отрисовка списка
    // ========================
    protected final void paint(Graphics graphics)
    {
        // фон
        graphics.setColor( 0x976363 );
        // Background first, so areas no row covers, such as the space under a short last page,
        // keep this colour.
        graphics.fillRect( 0,
                           0,
                           midlet.screenWidth,
                           midlet.screenHeight );

        graphics.setColor( 0x6A1F20 );
        graphics.fillRect( 0,
                           0,
                           midlet.screenWidth,
                           headerHeight ); // баннер сверху с текстом

        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_SMALL) );
        graphics.setColor( 0xffffff );
        // Logo at the top left; the city name goes right-aligned on the same banner further down.
        graphics.drawString( midlet.strings.get("logo"),
                             5,
                             5,
                             Graphics.TOP | Graphics.LEFT );

        graphics.setColor( 0x160505 );
        graphics.fillRect( 0,
                           headerHeight,
                           midlet.screenWidth,
                           barHeight ); // плашка с заголовком категории
        // Thin line separating the top banner from the category bar.
        graphics.setColor( 0x976363 );
        graphics.drawLine( 0,
                           headerHeight,
                           midlet.screenWidth,
                           headerHeight );

        graphics.setColor( 0xE8C8C9 );
        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_MEDIUM) );
        graphics.drawString( midlet.strings.get("kat"),
                             midlet.textX,
                             headerHeight + 5,
                             0 );

        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_MEDIUM) );

        // номер выбранной записи и количество записей
        int num = 0;
        // The counter is 1-based: firstVisible 5 and selected 2 show 8 of the total. An empty list
        // shows 0.
        if(items.size() > 0) {
            num = firstVisible + selected + 1;
        }
        graphics.drawString( num + midlet.strings.get("off") + items.size(),
                             midlet.screenWidth - 5,
                             headerHeight + 5,
                             Graphics.TOP | Graphics.RIGHT );

        graphics.setColor( 0xffffff );

        // выбранный город
        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_SMALL) );
        // cityId must be an id present in midlet.cities, because the lookup result is used
        // directly as an index.
        int index = DataLoader.indexOfId( midlet.cities,
                                          cityId );
        String messageText;
        // Names longer than 14 characters are cut to 12 plus "..", so a 16-character name is drawn
        // as 14 characters.
        if(((ConfigItem) midlet.cities.elementAt( index )).text.length() > 14) {
            messageText = ((ConfigItem) midlet.cities.elementAt( index )).text.substring( 0,
                                                                                          12 ) + "..";
        }
        else {
            messageText = ((ConfigItem) midlet.cities.elementAt( index )).text;
        }
        graphics.drawString( messageText,
                             midlet.screenWidth - 5,
                             5,
                             Graphics.TOP | Graphics.RIGHT

        );

        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_MEDIUM) );

        // конец видимой страницы
        int end = 0;
        // end is one past the page's last item, min(firstVisible + maxVisible + 1, size). With 8
        // items, firstVisible 5 and maxVisible 5 it is 8, so items 5 to 7 are drawn.
        if(firstVisible + maxVisible + 1 > items.size())
            end = items.size();
        else
            end = firstVisible + maxVisible + 1;

        // первый пункт страницы
        int i = firstVisible;

        // верх первой строки
        int y = headerHeight + barHeight;

        graphics.setColor( 0x976363 );
        graphics.drawLine( 0,
                           y,
                           240,
                           y );

        // здесь собственно пункты
        for(; i < end; i++) {

            // The selected row gets a darker fill than the others; the frame drawn after the loop
            // marks it further.
            if(i - firstVisible != selected) {
                graphics.setColor( 0x460505 );
            }
            else {
                graphics.setColor( 0x260505 );
            }

            // Each row is drawn in this order: fill, text at x 40 five pixels down, icon at the
            // left edge, arrow 18 pixels from the right, then a separator on the row's top edge.
            graphics.fillRect( 0,
                               y,
                               midlet.screenWidth,
                               rowHeight );
            graphics.setColor( 0xffffff );
            String itemText = ((Item2) items.elementAt( i )).text;

            graphics.drawString( itemText,
                                 40,
                                 y + 5,
                                 0 );
            graphics.drawImage( icon,
                                0,
                                y,
                                0 );
            graphics.drawImage( arrow,
                                midlet.screenWidth - 18,
                                y,
                                0 );

            graphics.setColor( 0x976363 );
            graphics.drawLine( 0,
                               y,
                               midlet.screenWidth,
                               y );

            // Rows stack at rowHeight spacing, matching the listTop + rowHeight * i formula used
            // by the selection frame and pointerReleased.
            y += rowHeight;
        }

        // заполнить нижний статус-бар
        graphics.setColor( 0x976363 );
        graphics.drawLine( 0,
                           midlet.screenHeight - headerHeight,
                           midlet.screenWidth,
                           midlet.screenHeight - headerHeight );

        // Bottom banner over the last headerHeight pixels: menu label at the left, exit label at
        // the right, matching the left and right soft keys and the tap zones in pointerReleased.
        graphics.setColor( 0x6A1F20 );
        graphics.fillRect( 0,
                           midlet.screenHeight - headerHeight,
                           midlet.screenWidth,
                           headerHeight ); // баннер снизу с текстом

        graphics.setColor( 0xE8C8C9 );
        graphics.setFont( Font.getFont(Font.FACE_SYSTEM,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_SMALL) );
        graphics.drawString( midlet.strings.get("menu"),
                             5,
                             midlet.screenHeight - headerHeight + 3,
                             Graphics.TOP | Graphics.LEFT );
        graphics.drawString( midlet.strings.get("vyhod"),
                             midlet.screenWidth - 5,
                             midlet.screenHeight - headerHeight + 3,
                             Graphics.TOP | Graphics.RIGHT );

        // выбранный пункт
        graphics.setColor( 0x000080 );
        // Selection frame of two nested rectangles, inset 1 and 2 pixels, around row selected at
        // listTop + rowHeight * selected. It is drawn even when the list is empty, at row 0.
        graphics.drawRect( 0,
                           listTop + rowHeight * selected + 1,
                           midlet.screenWidth - 1,
                           rowHeight - 3 );
        graphics.drawRect( 1,
                           listTop + rowHeight * selected + 2,
                           midlet.screenWidth - 3,
                           rowHeight - 5 );

        // дополнительная строка внизу
        graphics.setColor( 0xffffff );
        graphics.setFont( Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_SMALL) );
        graphics.drawString( title,
                             40,
                             midlet.screenHeight - 23,
                             0 );

        return;
    }

    // =================================
    // обработчики нажатий клавиш
    // =================================
    public final void keyPressed(int keyCode)
    {

        // Key -5 only repaints on press, since opening happens on release. Pound and 0 are
        // consumed here and never reach the game-action mapping.
        switch(keyCode) {
            case -5:
                repaint();
                break;

            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM0:
                break;

            default:
                switch(getGameAction(keyCode)) {
                    case Canvas.UP:
                        // UP moves within the page. From the top row it steps back maxVisible
                        // items and selects the bottom row, or, when no more than maxVisible items
                        // precede the page, jumps to the first page.
                        if(selected > 0)
                            selected--;
                        else
                        if(selected == 0 && firstVisible > maxVisible) {
                            // Example: firstVisible 10 and maxVisible 5 give firstVisible 5 and
                            // selected 5. That points at the same item 10, now on the bottom row.
                            firstVisible -= maxVisible;
                            selected = maxVisible;
                        }
                        else
                        if(selected == 0 && firstVisible <= maxVisible && firstVisible != 0) {
                            firstVisible = 0;
                            if(items.size() - firstVisible - 1 > maxVisible) {
                                selected = maxVisible;
                            }
                            else {
                                maxVisible = items.size() - firstVisible - 1;
                            }
                        }

                        break;

                    case Canvas.LEFT:
                        if(scrollDelta > 0)
                            scrollDelta--;

                        break;

                    case Canvas.RIGHT:
                        if(scrollDelta < 0)
                            scrollDelta++;

                        break;

                    case Canvas.DOWN:
                        // The first test keeps selected inside the page, inside the list, and
                        // within the items remaining after firstVisible.
                        if(selected < maxVisible && selected < items.size() - 1
                                && selected < items.size() - firstVisible - 1)
                            selected++;
                        else
                        if(selected == maxVisible && firstVisible < items.size() - maxVisible - 1) {
                            // Pages advance by maxVisible, not maxVisible + 1, so a page's last
                            // row becomes the next page's first. With 20 items, maxVisible 5 and
                            // firstVisible 0, DOWN on row 5 gives firstVisible 5 and selected 0,
                            // the same item.
                            firstVisible += maxVisible;
                            selected = 0;
                        }

                        break;

                    default:
                        // Other game actions return without repainting.
                        return;
                }
                break;
        }
        repaint();
    }

    /**
     * Opening and menu actions run on release, while selection and paging run on press in
     * keyPressed; releasing a movement key only repaints.
     */
    public final void keyReleased(int keyCode)
    {

        // цифры 1..9 сразу открывают строку с этим номером
        if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9
                && keyCode - Canvas.KEY_NUM1 <= maxVisible
                && firstVisible + keyCode - Canvas.KEY_NUM1 < items.size()) {
            // KEY_NUM1 to KEY_NUM9 are consecutive codes, so key 3 gives row 2. The guard above
            // rejects rows past maxVisible or past the end of the list.
            selected = keyCode - Canvas.KEY_NUM1;
            openItem();
            return;
        }

        switch(keyCode) {
            case -7: // правая софт-клавиша
                showExitMenu();
                break;

            case -6: // левая софт-клавиша
                showMainMenu();
                break;

            case -5: // центральная клавиша
                // selected never exceeds maxVisible through the key handlers, so that test only
                // skips stale values; an empty list has no row to open.
                if(selected <= maxVisible && firstVisible + selected < items.size())
                    openItem();

                break;

            default:
                switch(getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.DOWN:
                        repaint();
                        return;

                    case Canvas.RIGHT:
                        // RIGHT opens the selected row just as the centre key does.
                        if(selected <= maxVisible && firstVisible + selected < items.size())
                            openItem();

                        repaint();
                        return;

                    default:
                        return;
                }
        }
        repaint();
    }

    protected final void keyRepeated(int keyCode)
    {
        // Repeat events run the press logic again, so holding a direction keeps moving the
        // selection or paging.
        keyPressed(keyCode);
    }

    // ==================
    // обработчики тапков
    // ==================
    protected final void pointerPressed(int x, int y)
    {
        pointerY =
                y;
    }

    /**
     * Drag events are ignored; the distance check in pointerReleased alone decides whether the
     * gesture was a tap.
     */
    protected final void pointerDragged(int x, int y)
    {

    }

    protected final void pointerReleased(int x, int y)
    {
        if(pointerY == 0) return; // нажатия не было

        // слишком длинное перемещение - это не тап
        if(Math.abs( y - pointerY ) > 10) {
            return;
        }

        // находим, какой пункт был кликнут
        int i = maxVisible + 1;
        // Hit-testing walks from row maxVisible + 1 down to 0. Each band is the frame's inside,
        // listTop + rowHeight * i + 1 to that plus rowHeight - 3, exclusive. Row maxVisible + 1
        // lies in the bottom banner: with listTop 60, rowHeight 39 and maxVisible 5 its band is
        // 295 to 331, and the banner starts at 320 - 25 = 295.
        for(; i >= 0; i--) {
            if(listTop + rowHeight * i + 1 < y
                    && listTop + rowHeight * i + 1 + rowHeight - 3 > y) {
                // A tap on a row holding an item selects and opens it; taps on empty rows of a
                // short page do nothing.
                if(i <= maxVisible && firstVisible + i < items.size()) {
                    selected = i;
                    repaint();
                    openItem();
                    return;
                }
                else {
                    // Within the bottom banner row, the right 60 pixels open the exit menu and the
                    // left 60 pixels the main menu, mirroring the soft keys.
                    if(i == maxVisible + 1 && x > midlet.screenWidth - 60) {
                        showExitMenu();
                        return;
                    }
                    else
                    if(i == maxVisible + 1 && x < 60) {
                        showMainMenu();
                        return;
                    }
                }
            }
        }
    }

    // ========================================
    // открытие пунктов и меню
    // ========================================

    // открывает выбранный пункт
    private void openItem()
    {
        // The element at firstVisible + selected is read without a bounds check, so every caller
        // tests it against items.size() first.
        Vector data = new Vector();


        // Both lookups use the selected item's id and fill one vector, with categories first and
        // then objects.
        DataLoader.copyMatchingIndex( data,
                                 midlet.categories,
                                 ((Item2) items.elementAt( firstVisible + selected )).id );

        DataLoader.copyMatchingIndex( data,
                                 midlet.objects,
                                 ((Item2) items.elementAt( firstVisible + selected )).id );

        // Each open builds a new ListScreen, stores it in menu and makes it current, so key and
        // pointer events then go to that screen instead of this canvas.
        menu = new ListScreen( midlet );
        menu.setItems( data,
                       "index" );

        midlet.display.setCurrent( menu );
    }

    private void showMainMenu()
    {
        // This local list shadows the items field. The ConfigItem ids 1, 14, 2, 3, 17, 18 and 4
        // identify the entries, display order is insertion order, and each passes 1 as its third
        // argument.
        Vector items = new Vector();

        items.addElement( new ConfigItem( 1,
                                          midlet.strings.get("izbr"),
                                          1 ) );
        items.addElement( new ConfigItem( 14,
                                          midlet.strings.get("addobj"),
                                          1 ) );
        items.addElement( new ConfigItem( 2,
                                          midlet.strings.get("find"),
                                          1 ) );
        items.addElement( new ConfigItem( 3,
                                          midlet.strings.get("city"),
                                          1 ) );
        items.addElement( new ConfigItem( 17,
                                          midlet.strings.get("cityab"),
                                          1 ) );
        items.addElement( new ConfigItem( 18,
                                          midlet.strings.get("countryab"),
                                          1 ) );
        items.addElement( new ConfigItem( 4,
                                          midlet.strings.get("help"),
                                          1 ) );

        // Same hand-off as openItem, but setItems receives "menu" instead of "index".
        menu = new ListScreen( midlet );
        menu.setItems( items,
                       "menu" );

        midlet.display.setCurrent( menu );
    }

    private void showExitMenu()
    {
        // Exit menu with two entries, ids 9 and 10, shown through a new ListScreen exactly as
        // showMainMenu does.
        Vector items = new Vector();

        items.addElement( new ConfigItem( 9,
                                          midlet.strings.get("vyyti"),
                                          1 ) );
        items.addElement( new ConfigItem( 10,
                                          midlet.strings.get("prodol"),
                                          1 ) );

        menu = new ListScreen( midlet );
        menu.setItems( items,
                       "menu" );

        midlet.display.setCurrent( menu );
    }

}
