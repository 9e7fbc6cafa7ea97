/*
 * Data for one menu entry: title, colours as ints, an icon string, a changeable flag and an
 * optional url. flag is the only mutable field, and FloatingBall.setItemFlag changes it by title.
 */
package unnamed;

/**
 * 悬浮菜单的一项
 */
public class ExtraEntry {
    private final String title;
    private final int bgColor;
    private final int pressedColor;
    private final String icon;
    private String flag;
    private final String url;

    public ExtraEntry(String title, int bgColor, int pressedColor, String icon, String flag) {
        // Entries built without a url get an empty string, not null.
        this(title, bgColor, pressedColor, icon, flag, "");
    }

    public ExtraEntry(String title, int bgColor, int pressedColor, String icon, String flag, String url) {
        this.title = title;
        this.bgColor = bgColor;
        this.pressedColor = pressedColor;
        this.icon = icon;
        this.flag = flag;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public String getIcon() {
        return icon;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getUrl() {
        return url;
    }
}
