/*
 * Small working replacement for the index-bar RecyclerView, which no registry serves here: it draws
 * the sections of its adapter's SectionIndexer down its right edge, in the colour and transparency
 * set through its setters, and a touch on a letter scrolls to that section's position. The README
 * lists it.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private int barColor = Color.BLACK;
    private float barTransparency = 0.6f;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = 24 * getResources().getDisplayMetrics().density;
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * A colour as Color.parseColor reads it, e.g. "#229e9e9e".
     */
    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    /**
     * 0 is invisible, 1 opaque; it replaces the alpha of the colour.
     */
    public void setIndexBarTransparentValue(float value) {
        barTransparency = value;
        invalidate();
    }

    private Object[] getSections() {
        if (getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        barPaint.setColor(barColor);
        barPaint.setAlpha((int) (255 * barTransparency));
        canvas.drawRect(getWidth() - barWidth, 0, getWidth(), getHeight(), barPaint);
        float step = getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), getWidth() - barWidth / 2,
                    step * i + (step + letterPaint.getTextSize()) / 2, letterPaint);
        }
    }

    private boolean onIndexBar(MotionEvent event) {
        return event.getX() >= getWidth() - barWidth && getSections().length > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onIndexBar(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!onIndexBar(event)) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // getSections fills the adapter's section starts, so it runs before the lookup.
            Object[] sections = getSections();
            int section = (int) (event.getY() * sections.length / getHeight());
            section = Math.max(0, Math.min(sections.length - 1, section));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        return true;
    }
}
