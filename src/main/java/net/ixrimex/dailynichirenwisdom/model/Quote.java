package net.ixrimex.dailynichirenwisdom.model;

public class Quote {
    private Long id;
    private String reference;
    private String text;
    private Long category;

    /**
     * Argument order is text then reference, while the fields are declared reference then text, so
     * callers must pass the quote body second.
     */
    public Quote(Long id, String text, String reference, Long categoryId) {
        this.id = id;
        this.reference = reference;
        this.text = text;
        this.category = categoryId;
    }

    public String getReference() {
        return this.reference;
    }

    public String getText() {
        return this.text;
    }

    public Long getCategory() {
        return this.category;
    }
}
