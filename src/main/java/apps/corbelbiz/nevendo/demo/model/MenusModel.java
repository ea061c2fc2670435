/*
 * Describes one menu entry, either filled field by field through the setters after the no-argument
 * constructor, or in one step through a constructor. The six-argument constructor passes to the
 * seven-argument one with an empty otherData, so entries built that way never hold null there. The
 * no-argument constructor leaves otherData null, and there is no setter to change it.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A menu entry, from the menus table or the built-in lists in GS. guestEnabled and webview are 10
 * when guests may open the entry and when it opens webviewUrl in a web page; apiStatus names the
 * status check to run first, and otherData is a JSON string of extra screen settings.
 */
public class MenusModel {
    private String menusNameId;
    private String menusName;
    private String menusImage;
    /**
     * These are ints rather than booleans: test them against 10, because the default 0 from the
     * no-argument constructor is not the enabled value.
     */
    private int menusGuestEnabled;
    private int menusWebview;
    private String menusWebviewUrl;
    /**
     * apiStatus is the name of a check, held as a string; an entry with nothing to check may carry
     * null or an empty string, and nothing here tells the two apart.
     */
    private String menusApiStatus;
    private String otherData;

    public MenusModel() {
    }

    public MenusModel(String menusNameId, String menusName, int menusGuestEnabled, int menusWebview,
                      String menusWebviewUrl, String menusApiStatus) {
        // Passes an empty string, not null, so getOtherData on such an entry can be checked for
        // emptiness without a null test.
        this(menusNameId, menusName, menusGuestEnabled, menusWebview, menusWebviewUrl, menusApiStatus, "");
    }

    public MenusModel(String menusNameId, String menusName, int menusGuestEnabled, int menusWebview,
                      String menusWebviewUrl, String menusApiStatus, String otherData) {
        this.menusNameId = menusNameId;
        this.menusName = menusName;
        this.menusGuestEnabled = menusGuestEnabled;
        this.menusWebview = menusWebview;
        this.menusWebviewUrl = menusWebviewUrl;
        this.menusApiStatus = menusApiStatus;
        this.otherData = otherData;
    }

    public String getMenusNameId() {
        return menusNameId;
    }

    public void setMenusNameId(String menusNameId) {
        this.menusNameId = menusNameId;
    }

    public String getMenusName() {
        return menusName;
    }

    public void setMenusName(String menusName) {
        this.menusName = menusName;
    }

    public void setMenusImage(String menusImage) {
        this.menusImage = menusImage;
    }

    public int getMenusGuestEnabled() {
        return menusGuestEnabled;
    }

    public void setMenusGuestEnabled(int menusGuestEnabled) {
        this.menusGuestEnabled = menusGuestEnabled;
    }

    public void setMenusWebview(int menusWebview) {
        this.menusWebview = menusWebview;
    }

    public String getMenusWebviewUrl() {
        return menusWebviewUrl;
    }

    public void setMenusWebviewUrl(String menusWebviewUrl) {
        this.menusWebviewUrl = menusWebviewUrl;
    }

    public String getMenusApiStatus() {
        return menusApiStatus;
    }

    public void setMenusApiStatus(String menusApiStatus) {
        this.menusApiStatus = menusApiStatus;
    }

    public String getOtherData() {
        return otherData;
    }
}
