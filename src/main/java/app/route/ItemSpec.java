/*
 * Describes one entry by title, layout id, optional icon id, handler class, enabled flag and
 * order, with an optional body type, request code and new flag; the fields are package-visible and
 * have no setters.
 */
package app.route;

public class ItemSpec {

    String title;
    int layoutId;
    Integer iconId;
    Class handlerClass;
    boolean enabled;
    Integer order;
    Integer bodyType;
    Integer requestCode;
    boolean isNew;

    /**
     * With this constructor bodyType and requestCode stay null and isNew stays false.
     */
    public ItemSpec(String title, int layoutId, Integer iconId, Class handlerClass, boolean enabled, Integer order) {
        this.title = title;
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.handlerClass = handlerClass;
        this.enabled = enabled;
        this.order = order;
    }

    /**
     * bodyType is sent to the item's screen when not null; with a request code the screen's result
     * comes back to the opening activity.
     */
    public ItemSpec(String title, int layoutId, Integer iconId, Class handlerClass, boolean enabled, Integer order,
                    Integer bodyType, Integer requestCode, boolean isNew) {
        this(title, layoutId, iconId, handlerClass, enabled, order);
        this.bodyType = bodyType;
        this.requestCode = requestCode;
        this.isNew = isNew;
    }

    public Integer getIconId() {
        return iconId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns the boxed order, which is null whenever null was passed in.
     */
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

    public Integer getBodyType() {
        return bodyType;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public boolean isNew() {
        return isNew;
    }
}
