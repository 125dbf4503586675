package net.ixrimex.dailynichirenwisdom.model;

public class Quote {
    private Long id;
    private String spanishText;
    private String text;
    private Long authorId;

    /**
     * Argument order is text then spanishText, while the fields are declared spanishText then text, so
     * callers must pass the quote body second.
     */
    public Quote(Long id, String text, String spanishText, Long authorId) {
        this.id = id;
        this.spanishText = spanishText;
        this.text = text;
        this.authorId = authorId;
    }

    public String getSpanishText() {
        return this.spanishText;
    }

    public String getText() {
        return this.text;
    }

    public Long getAuthorId() {
        return this.authorId;
    }
}
