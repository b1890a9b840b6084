/*
 * Draws a plain background, lines and circle markers, and routes taps, long presses and drags to
 * the map. Unlike the real view, it shows no tiles and has no pinch zoom, and every lifecycle
 * method other than onCreate and onDestroy does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' view (see GoogleMap): draws the map's lines and markers over a plain
 * background, shows the info window of the marker that asks for it, and turns taps, long presses
 * and drags into the map's listener calls and camera moves.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private View infoWindow;
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(
                            map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (map.getUiSettings().isScrollGesturesEnabled()) {
                    map.panBy(dx, dy);
                }
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        deliverPending();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        pending.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Calls back on the main thread once the view has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (created) {
            deliverPending();
        }
    }

    private void deliverPending() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnMapReadyCallback> ready = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : ready) {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The idle listener fires on every lift of a finger, taps included, whereas the real
            // map fires it only after the camera has moved.
            map.cameraIdle();
        }
        return handled || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            float radius = markerRadius() * 2;
            if (marker.isVisible() && Math.hypot(p.x - x, p.y - markerRadius() - y) <= radius) {
                boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
                // When the listener does not consume the tap, only the info window is shown; the
                // real map also moves the camera to the marker.
                if (!consumed) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (map.infoWindowMarker != null) {
            map.infoWindowMarker.hideInfoWindow();
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private float markerRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        if (marker == null) {
            return;
        }
        View content = null;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        if (adapter != null) {
            content = adapter.getInfoWindow(marker);
            if (content == null) {
                content = adapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            if (marker.getTitle() == null) {
                return;
            }
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            box.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                box.addView(snippet);
            }
            content = box;
        }
        infoWindow = content;
        infoWindow.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // The window is a live child view here; the real map renders it as a static image of the
        // view.
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    void placeInfoWindow() {
        if (infoWindow == null || map.infoWindowMarker == null) {
            return;
        }
        Point p = map.getProjection().toScreenLocation(map.infoWindowMarker.getPosition());
        infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(p.y - 2 * markerRadius() - infoWindow.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.WHITE : 0xFFE8E4DC);
        Projection projection = map.getProjection();
        List<Polyline> lines = new ArrayList<>(map.polylines);
        lines.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : lines) {
            if (!line.isVisible()) {
                continue;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point last = null;
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        float r = markerRadius();
        for (Marker marker : map.markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            int res = marker.getIcon() == null ? 0 : marker.getIcon().getResourceId();
            Drawable icon = res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (2 * r);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (2 * r);
                int left = Math.round(p.x - marker.getAnchorU() * w);
                int top = Math.round(p.y - marker.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(p.x, p.y - r, r, paint);
            }
        }
    }
}
