package route;

/**
 * One of the app's promos (SkyConstants.PROMOS): its id, the title, subtitle and icon resources, the
 * link it opens and the card colour in #RRGGBB form. The summary tab shows one by id, and the promo
 * card lists them.
 */
public class PromoItem {

    private final int id;
    private final int titleId;
    private final int subtitleId;
    private final int iconId;
    private final String url;
    private final String color;

    public PromoItem(int id, int titleId, int subtitleId, int iconId, String url, String color) {
        this.id = id;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.iconId = iconId;
        this.url = url;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getSubtitleId() {
        return subtitleId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }
}
