package app.route;

/**
 * Holds the settings for one item. iconId and order are boxed so they can be null, while layoutId
 * always holds a value.
 */
public class ItemSpec {

    String title;
    int layoutId;
    Integer iconId;
    Class handlerClass;
    boolean enabled;
    Integer order;

    public ItemSpec(String title, int layoutId, Integer iconId, Class handlerClass, boolean enabled, Integer order) {
        this.title = title;
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.handlerClass = handlerClass;
        this.enabled = enabled;
        this.order = order;
    }

    public Integer getIconId() {
        return iconId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Integer getOrder() { return order; }

    public Class getHandlerClass() {
        return handlerClass;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
