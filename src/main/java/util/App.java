package util;

/**
 * 可下载的应用: 名称, 包名和图标地址
 */
public class App {

    private String name;
    private String pck;
    /**
     * The address of the icon image, for example an http URL.
     */
    private String icon;

    public App(String name, String pck, String icon) {
        this.name = name;
        this.pck = pck;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPck() {
        return pck;
    }

    public String getIcon() {
        return icon;
    }
}
