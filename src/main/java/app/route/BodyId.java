package app.route;

/**
 * Names one body by its type (0 Sun, 1 Moon, 2 planet, 3 star, 4 deep-sky object, ...) and its
 * catalogue id. The tag packs both as 100 * id + type, as NightshiftUtils.packIndexPair does, so
 * tag 302 is type 2, id 3.
 */
public class BodyId {
    private final Integer type;
    private final Integer id;

    public BodyId(Integer type, Integer id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Unpacks a tag; a null tag leaves type and id null.
     */
    public BodyId(Integer tag) {
        this.type = tag == null ? null : tag % 100;
        this.id = tag == null ? null : tag / 100;
    }

    public Integer getType() {
        return type;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Null when type or id is null.
     */
    public Integer getTag() {
        return type == null || id == null ? null : 100 * id + type;
    }

    /**
     * True when other names the same type and id; false for null.
     */
    public boolean matches(BodyId other) {
        return other != null && java.util.Objects.equals(type, other.type)
                && java.util.Objects.equals(id, other.id);
    }
}
