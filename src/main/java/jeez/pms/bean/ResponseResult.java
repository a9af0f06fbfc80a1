/*
 * Holds a reply's success flag, error message and Tag payload, all settable; toString hands back
 * the Tag.
 */
package jeez.pms.bean;

public class ResponseResult {
    private boolean Success;
    private String ErrorMessage;
    private String Tag;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String Tag) {
        this.Tag = Tag;
    }

    /** The reply's payload (the Tag element's inner XML), which the other readers take. */
    @Override
    public String toString() {
        // Null maps to an empty string, so callers get text without a null check; a Tag of abc
        // returns abc.
        return Tag == null ? "" : Tag;
    }
}
