package app.storage;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Engine {

    public static Engine instance;

    public static Engine getInstance() {

        if(instance == null)
            instance = new Engine();

        return instance;
    }

    public class Entry{
        public Movie m;
        public Canvas c;
        public long   startTime;
    }

    public HashMap<String,Entry> entries = new HashMap<String,Entry>();

    // Advances each movie to its looped position and draws it onto its canvas
    public void drawAll() {

        long uTime;

        for(Map.Entry<String,Entry> val : entries.entrySet()) {

            uTime = SystemClock.uptimeMillis();
            // A startTime of 0 marks a movie that has not started; its first draw starts its
            // clock.
            if(val.getValue().startTime == 0L)
                val.getValue().startTime = uTime;

            // The elapsed time wraps at the movie's duration to loop it. With a duration of 1000
            // ms, 2500 ms elapsed gives frame time 500; a still image's duration of 0 stays at 0.
            int now = (int)((uTime - val.getValue().startTime) %
                    Math.max(1, val.getValue().m.duration()));
            val.getValue().m.setTime(now);
            val.getValue().m.draw(val.getValue().c,0,0);
        }
    }
}
