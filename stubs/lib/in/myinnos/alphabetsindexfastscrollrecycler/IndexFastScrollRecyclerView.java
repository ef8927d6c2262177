// Stand-in for AlphabetIndex Fast Scroll RecyclerView (in.myinnos:AlphabetIndex-Fast-Scroll-RecyclerView, not served here): IndexFastScrollRecyclerView.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an index bar at its right edge: the sections of an adapter that is a
 * SectionIndexer, one letter per row; touching a letter scrolls the list to that section's first
 * position and shows the letter in a preview box at the centre.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float scaledDensity;

    private int indexTextSize = 12;
    private int indexBarColor = Color.BLACK;
    private int indexBarCornerRadius = 5;
    private float indexBarTransparentValue = 0.6f;
    private float indexbarMargin = 5f;
    private float indexbarWidth = 20f;
    private int previewPadding = 5;
    private int indexBarTextColor = Color.WHITE;
    private int previewTextSize = 50;
    private int previewColor = Color.BLACK;
    private int previewTextColor = Color.WHITE;
    private float previewTransparentValue = 0.4f;
    private boolean indexBarVisible = true;
    private boolean indexBarStrokeVisible = true;
    private int indexBarStrokeWidth = 2;
    private int indexBarStrokeColor = Color.BLACK;
    private int highLightTextColor = Color.BLACK;
    private boolean highLightTextVisible = false;

    private int currentSection = -1;
    private boolean touching = false;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its index bar and preview settings from XML attributes, this
     * stub passes attrs only to RecyclerView, so the field defaults hold until a setter is called.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setIndexTextSize(int size) { indexTextSize = size; invalidate(); }
    public void setIndexBarColor(String color) { indexBarColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarCornerRadius(int radius) { indexBarCornerRadius = radius; invalidate(); }
    public void setIndexBarTransparentValue(float value) { indexBarTransparentValue = value; invalidate(); }
    public void setIndexbarMargin(float margin) { indexbarMargin = margin; invalidate(); }
    public void setIndexbarWidth(float width) { indexbarWidth = width; invalidate(); }
    public void setPreviewPadding(int padding) { previewPadding = padding; invalidate(); }
    public void setIndexBarTextColor(String color) { indexBarTextColor = Color.parseColor(color); invalidate(); }
    public void setPreviewTextSize(int size) { previewTextSize = size; invalidate(); }
    public void setPreviewColor(String color) { previewColor = Color.parseColor(color); invalidate(); }
    public void setPreviewTextColor(String color) { previewTextColor = Color.parseColor(color); invalidate(); }
    public void setPreviewTransparentValue(float value) { previewTransparentValue = value; invalidate(); }
    public void setIndexBarVisibility(boolean visible) { indexBarVisible = visible; invalidate(); }
    public void setIndexBarStrokeVisibility(boolean visible) { indexBarStrokeVisible = visible; invalidate(); }
    public void setIndexBarStrokeWidth(int width) { indexBarStrokeWidth = width; invalidate(); }
    public void setIndexBarStrokeColor(String color) { indexBarStrokeColor = Color.parseColor(color); invalidate(); }
    public void setIndexbarHighLightTextColor(String color) { highLightTextColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarHighLightTextVisibility(boolean visible) { highLightTextVisible = visible; invalidate(); }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return new Object[0];
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null ? new Object[0] : sections;
    }

    private RectF barRect() {
        float margin = indexbarMargin * density;
        float width = indexbarWidth * density;
        return new RectF(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    private int sectionAt(float y, RectF bar, int count) {
        if (count == 0 || bar.height() <= 0) {
            return -1;
        }
        int index = (int) ((y - bar.top) / (bar.height() / count));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (!indexBarVisible || sections.length == 0) {
            return;
        }
        RectF bar = barRect();
        float radius = indexBarCornerRadius * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indexBarColor);
        paint.setAlpha((int) (255 * indexBarTransparentValue));
        canvas.drawRoundRect(bar, radius, radius, paint);
        if (indexBarStrokeVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(indexBarStrokeWidth);
            paint.setColor(indexBarStrokeColor);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(indexTextSize * scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float rowHeight = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            boolean highlighted = highLightTextVisible && i == currentSection;
            paint.setColor(highlighted ? highLightTextColor : indexBarTextColor);
            float baseline = bar.top + rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), baseline, paint);
        }
        if (touching && currentSection >= 0 && currentSection < sections.length) {
            String letter = String.valueOf(sections[currentSection]);
            paint.setTextSize(previewTextSize * scaledDensity);
            float size = paint.descent() - paint.ascent() + 2 * previewPadding * density;
            RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            paint.setColor(previewColor);
            paint.setAlpha((int) (255 * previewTransparentValue));
            canvas.drawRoundRect(box, 5 * density, 5 * density, paint);
            paint.setColor(previewTextColor);
            canvas.drawText(letter, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        RectF bar = barRect();
        boolean onBar = indexBarVisible && sections.length > 0 && bar.contains(ev.getX(), ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onBar) {
                    return super.onTouchEvent(ev);
                }
                touching = true;
                scrollToSection(sectionAt(ev.getY(), bar, sections.length));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return super.onTouchEvent(ev);
                }
                scrollToSection(sectionAt(ev.getY(), bar, sections.length));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    return super.onTouchEvent(ev);
                }
                touching = false;
                invalidate();
                return true;
            default:
                return touching || super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && indexBarVisible && sections().length > 0
                && barRect().contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void scrollToSection(int section) {
        if (section < 0) {
            return;
        }
        currentSection = section;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
        invalidate();
    }
}
