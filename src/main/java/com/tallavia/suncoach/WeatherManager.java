/*
 * Fetches multi-day weather forecasts and UV index readings for a latitude and longitude over HTTP
 * on background threads, parses each XML reply with DOM, and hands the resulting lists back to
 * caller-supplied listeners through Android Handlers. init must run first, because every start and
 * make method builds inner-class objects from the single static instance and fails with a
 * NullPointerException before it exists. Each start method creates a handler tied to the listener
 * and then starts a thread that downloads and parses. The thread posts the list, or null if
 * anything failed, as the message object, and the handler passes it on to the listener.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WeatherManager {

    /**
     * Holds no data of its own; it only serves as the enclosing object that the non-static inner
     * classes require.
     */
    private static WeatherManager instance;

    /**
     * Each call replaces the instance. Existing Weather, UV and process objects keep the old one
     * as their enclosing object.
     */
    public static void init(Context context) {
        instance = new WeatherManager();

    }

    /**
     * The handler is built here, so the listener later runs on this calling thread's Looper. The
     * calling thread must therefore have a Looper, such as the main thread, or the Handler
     * constructor throws. The returned thread is already running.
     */
    public static GetWeatherProcess startGetWeatherProcess(
            GetWeatherListener listener, double lat, double lng) {
        debug("Starting \"Get Weather\" Process");
        GetWeatherHandler handler = new GetWeatherHandler(listener);
        GetWeatherProcess p = instance.new GetWeatherProcess(handler, lat, lng);
        p.start();
        return p;
    }

    public static GetUVProcess startGetUVProcess(GetUVListener listener,
            double lat, double lng) {
        debug("Starting \"Get UV\" Process");
        GetUVHandler handler = new GetUVHandler(listener);
        GetUVProcess p = instance.new GetUVProcess(handler, lat, lng);
        p.start();
        return p;
    }

    public static void debug(Object s) {
        System.out.println("WeatherManager: " + s);
    }

    public static UV makeUV() {
        return instance.new UV();
    }

    public static Weather makeWeather() {
        return instance.new Weather();
    }

    /**
     * Runs on the Looper of the thread that created it, which is why listener callbacks may safely
     * touch UI state when started from the main thread.
     */
    private static class GetWeatherHandler extends Handler {
        private GetWeatherListener listener;

        public GetWeatherHandler(GetWeatherListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            debug("Got weather!");
            try {
                // The generic cast is unchecked, so only a non-List object is dropped silently. A
                // null obj, which means the fetch failed, passes through as null rather than an
                // empty list.
                List<Weather> weathers = (List<Weather>) msg.obj;
                listener.gotWeather(weathers);
            } catch (ClassCastException e) {
            }

        }

    }

    /**
     * An inner class rather than a static one, so it must be created through an enclosing
     * WeatherManager, as the start method does.
     */
    public class GetWeatherProcess extends Thread {
        private GetWeatherHandler handler = null;
        private double latitude, longitude;

        public GetWeatherProcess(GetWeatherHandler handler, double latitude,
                double longitude) {
            this.handler = handler;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            // The coordinates are joined with Double.toString, so 48.85 and 2.35 become
            // q=48.85,2.35. num_of_days asks the service for four days of forecast.
            String URL = "http://api.worldweatheronline.com/free/v1/weather.ashx?key=YOUR_API_KEY&q="
                    + latitude + "," + longitude + "&format=xml&num_of_days=4";
            HttpEntity entity = null;
            // Stays null if any exception is caught before the Vector is built, and that null is
            // what the listener receives.
            Vector<Weather> weathers = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(URL);
                HttpResponse response = httpClient.execute(request);
                entity = response.getEntity();
                // Reads the whole response body into memory before parsing.
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
                        entity);
                InputStream is = bufferedEntity.getContent();
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                        .newInstance();
                // Leaves entity references in the XML unexpanded instead of substituting their
                // text.
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory
                        .newDocumentBuilder();
                Document doc = documentBuilder.parse(is);
                // Searches the whole tree in document order, so every element named weather at any
                // depth becomes one Weather, in that order.
                NodeList nodes = doc.getElementsByTagName("weather");
                weathers = new Vector<Weather>(nodes.getLength());
                for (int index = 0; index < nodes.getLength(); index++) {
                    Element weatherElement = (Element) nodes.item(index);
                    Weather w = new Weather(weatherElement);
                    weathers.add(w);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike to release the response content. The entity
                // is still null when execute itself threw.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after both success and every caught exception, so the listener is always
            // called once with either the list or null.
            if (handler != null) {
                Message msg = handler.obtainMessage(0, weathers);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same delivery path as the weather handler, for UV lists.
     */
    private static class GetUVHandler extends Handler {
        private GetUVListener listener;

        public GetUVHandler(GetUVListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            debug("Got UV!");
            try {
                // As with weather, a failed fetch arrives here as null.
                List<UV> uvs = (List<UV>) msg.obj;
                listener.gotUV(uvs);
            } catch (ClassCastException e) {
            }

        }

    }

    public class GetUVProcess extends Thread {
        private GetUVHandler handler = null;
        private double latitude, longitude;

        public GetUVProcess(GetUVHandler handler, double latitude,
                double longitude) {
            this.handler = handler;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            // Built the same way as the weather URL, with lat and long passed as separate query
            // parameters.
            String URL = "http://uv-service.example/uv-index/uv-index.php?lat="
                    + latitude + "&long=" + longitude + "&force=1";
            HttpEntity entity = null;
            Vector<UV> uvs = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(URL);
                HttpResponse response = httpClient.execute(request);
                entity = response.getEntity();
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
                        entity);
                InputStream is = bufferedEntity.getContent();
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                        .newInstance();
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory
                        .newDocumentBuilder();
                Document doc = documentBuilder.parse(is);
                // Each uvindex element must carry ymd and uv attributes, which the UV constructor
                // reads.
                NodeList nodes = doc.getElementsByTagName("uvindex");
                uvs = new Vector<UV>(nodes.getLength());
                for (int index = 0; index < nodes.getLength(); index++) {
                    Element uvElement = (Element) nodes.item(index);
                    UV uv = new UV(uvElement);
                    uvs.add(uv);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(0, uvs);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Receives the parsed days in document order, or null when the request or parse failed.
     */
    public interface GetWeatherListener {
        public void gotWeather(List<Weather> weathers);
    }

    public interface GetUVListener {
        public void gotUV(List<UV> uvs);
    }

    /**
     * One UV reading per uvindex element. The index is kept as a float and the date as its raw
     * text.
     */
    public class UV {
        private float uvIndex;
        private String dateString;

        public UV(Element element) {
            // Kept as raw text; getDate parses it on demand.
            dateString = element.getAttribute("ymd");
            try {
                // A missing or non-numeric uv attribute makes parseFloat throw, so the index keeps
                // its default of 0.
                uvIndex = Float.parseFloat(element.getAttribute("uv"));
            } catch (NumberFormatException e) {
                // Nothing to do. The UV index stays 0
            }
        }

        /**
         * Used by makeUV; the index starts at 0 and the date text at null until the setters run.
         */
        public UV() {
        }

        public float getUVIndex() {
            return uvIndex;
        }

        public void setUVIndex(float uvIndex) {
            this.uvIndex = uvIndex;
        }

        public String getDateString() {
            return dateString;
        }

        public void setDateString(String dateString) {
            this.dateString = dateString;
        }

        // Percentage of a UV index of 15
        public int getSunStrength() {
            // Float division keeps the fraction, so an index of 6 gives 6 / 15 * 100 = 40 and 9.3
            // gives 62. Values above 15 exceed 100, so 18 gives 120.
            return Math.round(uvIndex / 15 * 100);
        }

        public Date getDate() {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Text that does not match the yyyyMMdd form gives a null return.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale
                    .getDefault());
            Date d = null;
            try {
                d = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        public String toString() {
            return "UV for " + getDate() + " : UV Index: " + getUVIndex()
                    + ", Sun strength: " + getSunStrength() + "%";
        }
    }

    /**
     * One forecast day read from the child elements of a weather element. Temperatures are in
     * Celsius.
     */
    public class Weather {
        private String dateString;
        private String description;
        private int weatherCode;
        private float temperatureMinC;
        private float temperatureMaxC;

        /**
         * Each value comes from a named property child element through the Tools helpers.
         */
        public Weather(Element element) {
            dateString = Tools.getPropertyElementString(element, "date");
            description = Tools.getPropertyElementString(element, "weatherDesc");
            weatherCode = Tools.getPropertyElementInteger(element,
                    "weatherCode");
            temperatureMinC = Tools.getPropertyElementFloat(element, "tempMinC");
            temperatureMaxC = Tools.getPropertyElementFloat(element, "tempMaxC");
        }

        /**
         * Used by makeWeather; the code starts at 0, the temperatures at 0 and the text fields at
         * null.
         */
        public Weather() {
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDateString() {
            return dateString;
        }

        public void setDateString(String dateString) {
            this.dateString = dateString;
        }

        public float getTemperatureMaxC() {
            return temperatureMaxC;
        }

        public void setTemperatureMaxC(float temperatureMaxC) {
            this.temperatureMaxC = temperatureMaxC;
        }

        public float getTemperatureMinC() {
            return temperatureMinC;
        }

        public void setTemperatureMinC(float temperatureMinC) {
            this.temperatureMinC = temperatureMinC;
        }

        public void setWeatherCode(int weatherCode) {
            this.weatherCode = weatherCode;
        }

        public int getWeatherCode() {
            return weatherCode;
        }

        public Date getDate() {
            // This uses the yyyy-MM-dd pattern with a fixed US locale, unlike UV, which uses
            // yyyyMMdd and the default locale. Unparseable text gives null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US);
            Date d = null;
            try {
                d = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return d;
        }

        public double getTemperatureAverage() {
            // Float arithmetic widened to double on return, so a minimum of 12 and a maximum of 21
            // give 16.5.
            return (temperatureMinC + temperatureMaxC) / 2;
        }

        @Override
        public String toString() {
            return "Weather for " + getDate() + " : " + description
                    + ", code: " + weatherCode + ", temperature: "
                    + getTemperatureAverage();
        }

        /**
         * Groups the numeric weather codes into seven drawable resources. For example, 116 gives
         * the sun-and-cloud icon, and 200 falls in the rain group.
         */
        public int getIcon() {
            switch (weatherCode) {
            case 395:
            case 392:
            case 389:
            case 386:
                return R.drawable.weather_icon_lightning;
            case 377:
            case 374:
            case 371:
            case 368:
            case 338:
            case 335:
            case 332:
            case 329:
            case 326:
            case 323:
            case 320:
            case 317:
            case 350:
            case 185:
            case 182:
                return R.drawable.weather_icon_snow;
            case 365:
            case 362:
                return R.drawable.weather_icon_snow_rain;
            case 359:
            case 356:
            case 353:
            case 314:
            case 311:
            case 308:
            case 305:
            case 302:
            case 299:
            case 296:
            case 293:
            case 284:
            case 281:
            case 266:
            case 263:
            case 200:
            case 176:
                return R.drawable.weather_icon_rain;
            case 230:
            case 227:
            case 143:
            case 122:
            case 119:
                return R.drawable.weather_icon_cloudy;
            case 116:
                return R.drawable.weather_icon_sun_cloud;
            case 113:
                return R.drawable.weather_icon_sun;
            case 260:
            case 248:
                return R.drawable.weather_icon_fog;
            // Android never assigns 0 as a resource ID, so callers can test for 0 to detect a code
            // with no icon.
            default:
                return 0;
            }
        }
    }
}
