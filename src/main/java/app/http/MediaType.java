package app.http;

/** The multipart media types a multipart body can take. */
public enum MediaType {
    FORM_DATA("form-data"), MIXED("mixed");

    private final String subtype;

    MediaType(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype() {
        return subtype;
    }
}
