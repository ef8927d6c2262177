/*
 * Maps each MoTitleTextView.Style constant, by ordinal, to a small case number: LEFT_RIGHT to 1,
 * TOP_BOTTOM to 2 and any other constant to 0.
 */
package wellatra.com.kfashiontiy.widgets.text;

public final class StyleSwitchMap {
    /**
     * The array is sized from values(), so every constant's ordinal fits.
     */
    public static final int[] $SwitchMap$wellatra$com$kfashiontiy$widgets$text$MoTitleTextView$Style = new int[MoTitleTextView.Style.values().length];

    static {
        $SwitchMap$wellatra$com$kfashiontiy$widgets$text$MoTitleTextView$Style[MoTitleTextView.Style.LEFT_RIGHT.ordinal()] = 1;
        $SwitchMap$wellatra$com$kfashiontiy$widgets$text$MoTitleTextView$Style[MoTitleTextView.Style.TOP_BOTTOM.ordinal()] = 2;
    }
}
