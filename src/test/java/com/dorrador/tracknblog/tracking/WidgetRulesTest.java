package com.dorrador.tracknblog.tracking;

import android.location.Location;
import android.location.LocationManager;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.widget.AltWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.HeartRateWidget;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live widgets' values and the calculator that runs them. */
public class WidgetRulesTest extends AppTestCase {

    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void everyStartedWidgetHearsTheFixesUntilStopped() {
        DistanceOtherWidget distance = new DistanceOtherWidget();
        AltWidget altitude = new AltWidget();
        distance.startWidget();
        altitude.startWidget();
        LocationWithSpeed a = fix(46.0, 500, 0, null);
        LocationWithSpeed b = fix(46.001, 520, 10, a);
        EventBus.getBus().post(new LocationEvent(a));
        // the same fix again (the service's producer hands the last one to each new subscriber)
        EventBus.getBus().post(new LocationEvent(a));
        EventBus.getBus().post(new LocationEvent(b));
        distance.calculateValue();
        altitude.calculateValue();
        assertEquals("0.11 km", distance.getValue());
        assertEquals("520 m", altitude.getValue());

        distance.stopWidget();
        EventBus.getBus().post(new LocationEvent(fix(46.002, 530, 20, b)));
        distance.calculateValue();
        altitude.calculateValue();
        assertEquals("0.11 km", distance.getValue());
        assertEquals("530 m", altitude.getValue());
        altitude.stopWidget();
    }

    @Test
    public void heartRateShowsOnlyWhileTheSensorIsConnected() {
        HeartRateWidget heart = new HeartRateWidget();
        heart.calculateValue();
        assertTrue(heart.isError());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_ble_found), heart.getErrorSpannable().toString());
        heart.onHeartRateEvent(new HeartRateEvent(72, HeartRateWidget.CONNECTED));
        heart.calculateValue();
        assertFalse(heart.isError());
        assertEquals("72 bpm", heart.getSpannableValue().toString());
        // a lost sensor shows the message again; its last reading is kept for when it is back
        heart.onHeartRateEvent(new HeartRateEvent(null, HeartRateWidget.NOT_CONNECTED));
        heart.calculateValue();
        assertTrue(heart.isError());
        heart.onHeartRateEvent(new HeartRateEvent(null, HeartRateWidget.CONNECTED));
        heart.calculateValue();
        assertEquals("72", heart.getRealValue());
    }

    @Test
    public void calculatorResumesItsTrainingsWidgetsOnly() throws Exception {
        ServiceController<WidgetCalculatorService> first = calculator("t-1");
        DateTimeUtils.setCurrentMillisOffset(90000);
        await("a tick", () -> (Integer) first.get().getValueOfWidget(4) >= 90);
        // the calculator stops (the system may end it) and starts again for the same training
        first.destroy();
        ServiceController<WidgetCalculatorService> again = calculator("t-1");
        await("the duration resumed", () -> (Integer) again.get().getValueOfWidget(4) >= 90);
        again.destroy();
        // another training starts from zero
        ServiceController<WidgetCalculatorService> other = calculator("t-2");
        await("a new duration", () -> (Integer) other.get().getValueOfWidget(4) < 5);
        other.destroy();
    }

    private static ServiceController<WidgetCalculatorService> calculator(String trackId) {
        ServiceController<WidgetCalculatorService> controller = Robolectric.buildService(WidgetCalculatorService.class).create();
        controller.get().startAll(Sport.RUNNING, trackId);
        return controller;
    }

    private static LocationWithSpeed fix(double lat, double alt, int second, LocationWithSpeed previous) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(7.0);
        l.setAltitude(alt);
        l.setTime(1700000000000L + second * 1000L);
        return new LocationWithSpeed(l, previous);
    }
}
