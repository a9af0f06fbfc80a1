// Stand-in for Baidu map's MapView (map renderer, not served): no tiles; draws the map's overlays
// and location dot in Web-Mercator projection around the centre, and a tap on a marker goes to
// the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 240, 228));
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, (AttributeSet) null);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    private PointF project(LatLng p) {
        MapStatus s = map.getMapStatus();
        double world = 256 * Math.pow(2, s.zoom);
        return new PointF((float) (getWidth() / 2.0 + (mercX(p) - mercX(s.target)) * world),
                (float) (getHeight() / 2.0 + (mercY(p) - mercY(s.target)) * world));
    }

    private static double mercX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private List<Overlay> sorted() {
        List<Overlay> list = new ArrayList<>(map.overlays);
        Collections.sort(list, (a, b) -> a.getZIndex() - b.getZIndex());
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double metresPerPixel = 156543.03 / Math.pow(2, map.getMapStatus().zoom);
        for (Overlay o : sorted()) {
            if (o.options instanceof PolylineOptions) {
                PolylineOptions p = (PolylineOptions) o.options;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(p.width);
                paint.setColor(p.color);
                for (int i = 1; i < p.points.size(); i++) {
                    PointF a = project(p.points.get(i - 1));
                    PointF b = project(p.points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            } else if (o.options instanceof CircleOptions) {
                CircleOptions c = (CircleOptions) o.options;
                PointF centre = project(c.center);
                float r = (float) (c.radius / (metresPerPixel * Math.cos(Math.toRadians(c.center.latitude))));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.fillColor);
                canvas.drawCircle(centre.x, centre.y, r, paint);
                if (c.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.stroke.strokeWidth);
                    paint.setColor(c.stroke.color);
                    canvas.drawCircle(centre.x, centre.y, r, paint);
                }
            } else if (o instanceof Marker) {
                Marker m = (Marker) o;
                PointF pt = project(m.getPosition());
                Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
                if (icon != null) {
                    canvas.drawBitmap(icon, pt.x - icon.getWidth() / 2f, pt.y - icon.getHeight(), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(pt.x, pt.y, 12, paint);
                }
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            PointF pt = project(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(pt.x, pt.y, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<Overlay> list = sorted();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (!(list.get(i) instanceof Marker)) {
                    continue;
                }
                Marker m = (Marker) list.get(i);
                PointF pt = project(m.getPosition());
                Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
                float hw = icon == null ? 24 : icon.getWidth() / 2f;
                float h = icon == null ? 24 : icon.getHeight();
                if (Math.abs(event.getX() - pt.x) <= hw && event.getY() <= pt.y + 24 && event.getY() >= pt.y - h) {
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(m);
                    }
                    break;
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
