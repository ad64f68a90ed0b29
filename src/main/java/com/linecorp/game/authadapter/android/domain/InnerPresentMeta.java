/*
 * Metadata of one content item: an id, a source type, a minimum interval, a validity flag, and two
 * payloads of the caller's type T. Every field is boxed or generic, so each one reads as null
 * until it is set.
 */
package com.linecorp.game.authadapter.android.domain;

public class InnerPresentMeta<T> {
    private String contentId;
    private String sourceType;
    private Integer duplicateMinimumIntervalMinutes;
    private Boolean valid;
    /**
     * sourceData and text share the single parameter T, so choosing T for one fixes it for the
     * other as well.
     */
    private T sourceData;
    private T text;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The return value is an Integer, so callers must check for null before unboxing it to int.
     */
    public Integer getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    public void setDuplicateMinimumIntervalMinutes(Integer duplicateMinimumIntervalMinutes) {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public T getSourceData() {
        return sourceData;
    }

    public void setSourceData(T sourceData) {
        this.sourceData = sourceData;
    }

    public T getText() {
        return text;
    }

    public void setText(T text) {
        this.text = text;
    }
}
