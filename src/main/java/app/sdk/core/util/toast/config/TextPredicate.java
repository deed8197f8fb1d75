/*
 * Declares a yes-or-no test applied to a piece of text.
 */
package app.sdk.core.util.toast.config;

public interface TextPredicate {

    boolean test(CharSequence text);

}
