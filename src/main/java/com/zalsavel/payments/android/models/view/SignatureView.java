package com.zalsavel.payments.android.models.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.payment.ProcessingTable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The signature pad of the signature screen: each touch stroke is kept as (x, y, time) points and
 * drawn as a line. The listener hears whether the pad is empty after each change.
 */
public class SignatureView extends View {
    private final List<List<Triple<Integer, Integer, Long>>> strokes = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Function1<? super Boolean, Unit> onContentChangedListener;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final void setOnContentChangedListener(Function1<? super Boolean, Unit> listener) {
        this.onContentChangedListener = listener;
        notifyContentChanged();
    }

    /** The strokes drawn so far, in the form the signature upload takes. */
    public final ProcessingTable getSignature() {
        List<List<Triple<Integer, Integer, Long>>> copy = new ArrayList<>();
        for (List<Triple<Integer, Integer, Long>> stroke : strokes) {
            copy.add(new ArrayList<>(stroke));
        }
        return new ProcessingTable(copy);
    }

    public final void clear() {
        strokes.clear();
        path.reset();
        invalidate();
        notifyContentChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.add(new ArrayList<>());
                path.moveTo(x, y);
                addPoint(x, y, event.getEventTime());
                notifyContentChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                addPoint(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                addPoint(x, y, event.getEventTime());
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    private void addPoint(float x, float y, long time) {
        if (strokes.isEmpty()) {
            strokes.add(new ArrayList<>());
        }
        strokes.get(strokes.size() - 1).add(new Triple<>((int) x, (int) y, time));
    }

    private void notifyContentChanged() {
        if (onContentChangedListener != null) {
            onContentChangedListener.invoke(strokes.isEmpty());
        }
    }
}
