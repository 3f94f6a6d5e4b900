/*
 * Static view factories and image, colour, alert and keyboard helpers. The Btn, Check and Edit
 * factories all style their text through Label.style, which routes sizes through the font scale
 * and ddpY and the typeface through Font. Each factory that takes a parent adds the new view to it
 * before returning. The alert helpers wrap every button listener so analytics is sent before the
 * caller's listener runs.
 */
package com.cynetor.vncoreui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vnlocationservice.Analytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * View factories and helpers of the UI module. Sizes are design units: text sizes go through
 * Font.FontSize and Screen.ddpY.
 */
public class Utils {

    public static Map<String, String> toMap(JSONObject data) {
        Map<String, String> result = new HashMap<String, String>();
        // Every key is copied, with its value taken as text through optString.
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, data.optString(key));
        }
        return result;
    }

    public static class Alert {

        /**
         * Sends the text of the alert and of the tapped button.
         */
        public static void sendAnalytics(DialogInterface dialog, int which, String message) {
            // Stays null when the dialog is not an AlertDialog or has no button for which.
            String button = null;
            if (dialog instanceof AlertDialog) {
                Button btn = ((AlertDialog) dialog).getButton(which);
                if (btn != null)
                    button = btn.getText().toString();
            }
            // Nothing is sent when no Analytics instance exists.
            if (Analytics.getInstance() != null) {
                Analytics.getInstance().send(Analytics.Categories.USER, Analytics.Actions.ALERT, new Analytics.Property[]{
                        new Analytics.Property(Analytics.Properties.ALERT_TEXT, message),
                        new Analytics.Property(Analytics.Properties.ALERT_SECTION, button)});
            }
        }

        public static void showAlert(Context context, String title, String message) {
            showAlert(context, title, message, null);
        }

        /**
         * A single "OK" button, and the alert can be cancelled.
         */
        public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
            showAlert(context, title, message, listener, "OK", null, null, true);
        }

        /**
         * A button is shown when it has a title. A button without a listener only closes the
         * alert.
         */
        public static void showAlert(Context context, String title, final String message,
                                     final DialogInterface.OnClickListener listener1, String button1,
                                     final DialogInterface.OnClickListener listener2, String button2, boolean cancelable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable);
            // A null title leaves that button out.
            if (button1 != null)
                builder.setPositiveButton(button1, wrap(listener1, message));
            if (button2 != null)
                builder.setNegativeButton(button2, wrap(listener2, message));
            builder.show();
        }

        /**
         * Every button goes through this wrapper, which sends analytics before the caller's
         * listener runs.
         */
        private static DialogInterface.OnClickListener wrap(final DialogInterface.OnClickListener listener, final String message) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendAnalytics(dialog, which, message);
                    if (listener != null)
                        listener.onClick(dialog, which);
                    else
                        dialog.dismiss();
                }
            };
        }
    }

    public static class AppView {

        /**
         * Rows grow with the user's font scale so that their text still fits; they never shrink.
         */
        public static int getViewHeight(int height) {
            // Example: 60 at font scale 1.3 gives 78. At 0.85 the scaled 51 is below 60, so 60 is
            // kept.
            return Math.max(height, Font.FontSize.getFontSize(height));
        }
    }

    public static class Btn {

        /**
         * Creates a button, styles its text like a label and adds it to the parent.
         */
        public static Button create(ViewGroup parent, String title, int size, int color, int font, int gravity) {
            Button button = new Button(parent.getContext());
            button.setText(title);
            Label.style(button, size, color, font, gravity);
            parent.addView(button);
            return button;
        }
    }

    public static class Check {

        public static CheckBox create(ViewGroup parent, String title, int size, int color, int font, boolean checked) {
            CheckBox check = new CheckBox(parent.getContext());
            check.setText(title);
            // The text is always left-aligned and vertically centred.
            Label.style(check, size, color, font, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            check.setChecked(checked);
            parent.addView(check);
            return check;
        }
    }

    public static class Colors {

        /**
         * "#RRGGBB" or "#AARRGGBB", with or without '#'. Null, empty or unreadable text is
         * transparent.
         */
        public static int getColor(String color) {
            return optColor(color, Color.TRANSPARENT);
        }

        public static int optColor(String color, int fallback) {
            // Null or empty text returns the fallback without parsing.
            if (TextUtils.isEmpty(color))
                return fallback;
            try {
                // Adds the '#' when it is missing, so "FF0000" parses like "#FF0000". Text that
                // parseColor rejects returns the fallback.
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }

        /**
         * "#AARRGGBB", or the fallback for 0 (no color).
         */
        public static String optStringHexColor(int color, String fallback) {
            // Example: 0xFFFF0000 gives "#FFFF0000". Fully transparent black is also 0, so it
            // returns the fallback too.
            return color == 0 ? fallback : String.format("#%08X", color);
        }
    }

    public static class Edit {

        public static EditText create(ViewGroup parent, String text, int size, int color, int font) {
            return create(parent, text, size, color, font, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        public static EditText create(ViewGroup parent, String text, int size, int color, int font, int gravity) {
            EditText edit = new EditText(parent.getContext());
            edit.setText(text);
            Label.style(edit, size, color, font, gravity);
            // An edit field is always a single line.
            edit.setSingleLine(true);
            parent.addView(edit);
            return edit;
        }
    }

    public static class Icon {

        /**
         * Without a scale type, images are fit and centred.
         */
        public static ImageView create(ViewGroup parent) {
            return create(parent, ImageView.ScaleType.FIT_CENTER);
        }

        public static ImageView create(ViewGroup parent, ImageView.ScaleType scaleType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(scaleType);
            parent.addView(view);
            return view;
        }

        public static ImageView create(ViewGroup parent, int resId) {
            return create(parent, resId, ImageView.ScaleType.FIT_CENTER);
        }

        public static ImageView create(ViewGroup parent, int resId, ImageView.ScaleType scaleType) {
            ImageView view = create(parent, scaleType);
            view.setImageResource(resId);
            return view;
        }

        public static ImageView create(ViewGroup parent, Bitmap bitmap, ImageView.ScaleType scaleType) {
            ImageView view = create(parent, scaleType);
            view.setImageBitmap(bitmap);
            return view;
        }
    }

    public static class Image {

        /**
         * The longest side, in pixels, that createScaledBitmapToTextureSizeIfNeeded leaves
         * unchanged.
         */
        private static final int MAX_TEXTURE_SIZE = 2048;

        public static Bitmap createQRBitmap(String text, int size) {
            try {
                // The bitmap takes the matrix's own width and height. Any exception during
                // encoding returns null.
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
                int w = matrix.getWidth();
                int h = matrix.getHeight();
                // Row-major: the pixel at (x, y) is at y * w + x, black where the matrix bit is
                // set and white elsewhere.
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++)
                        pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Scales down, keeping the aspect ratio, a bitmap too large to be drawn as one texture.
         */
        public static Bitmap createScaledBitmapToTextureSizeIfNeeded(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // A bitmap within the limit on both sides is returned as is, with no new bitmap made.
            if (w <= MAX_TEXTURE_SIZE && h <= MAX_TEXTURE_SIZE)
                return bitmap;
            float scale = Math.min((float) MAX_TEXTURE_SIZE / w, (float) MAX_TEXTURE_SIZE / h);
            // Example: 4096x1024 scales by 0.5 to 2048x512. Math.max keeps a very thin side from
            // rounding down to 0.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        }

        public static Bitmap decodeBitmapFromResource(Resources res, int resId) {
            return BitmapFactory.decodeResource(res, resId);
        }

        /**
         * Scales the bitmap to cover width x height and cuts out the centre.
         */
        public static Bitmap getCenterCroppedBitmap(Bitmap bitmap, int width, int height) {
            // The larger of the two ratios, so both sides reach at least the target.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Math.max keeps rounding from leaving a side one pixel short of the crop.
            int sw = Math.max(width, Math.round(bitmap.getWidth() * scale));
            int sh = Math.max(height, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
            // Example: 200x100 into 100x100 uses scale 1, and the crop starts at x 50, y 0.
            return Bitmap.createBitmap(scaled, (sw - width) / 2, (sh - height) / 2, width, height);
        }

        /**
         * A circle cut from the centre of the bitmap, ringed by a border of the given color and
         * width.
         */
        public static Bitmap getCroppedBitmap(Bitmap bitmap, int color, int width) {
            // The circle's diameter is the shorter side. Example: 300x200 gives 200, taken from x
            // 50.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With the shader, the circle below is filled with the square's pixels.
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            if (width > 0) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setColor(color);
                border.setStrokeWidth(width);
                // The stroke is centred on its line, so a radius reduced by half the width keeps
                // the border inside the bitmap. A width of 0 or less draws no border.
                canvas.drawCircle(radius, radius, radius - width / 2f, border);
            }
            return output;
        }

        /**
         * Copies the bitmap with its corners rounded by radius. Pixels outside the rounded
         * rectangle stay transparent.
         */
        public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int radius) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            return output;
        }

        /**
         * Writes the bitmap as a PNG into the app's files folder; returns its path, or null.
         */
        public static String writeImageToStorage(Context context, Bitmap bitmap) {
            // The file name comes from the current time in milliseconds.
            File file = new File(context.getFilesDir(), "image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // A failed compression returns null. The stream is still closed in finally.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                    return null;
                return file.getAbsolutePath();
            } catch (Exception e) {
                return null;
            } finally {
                // Errors while closing are ignored, so they do not replace the result.
                if (out != null)
                    try { out.close(); } catch (Exception e) { }
            }
        }
    }

    public static class Keyboard {

        public static void hide(View view) {
            // Hides the soft keyboard for the window that holds the view. If there is no input
            // method service, it does nothing.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static class Label {

        /**
         * The shorter overloads default to font 0, left and vertically centred text, and a single
         * line.
         */
        public static TextView create(ViewGroup parent, CharSequence text, int size, int color) {
            return create(parent, text, size, color, 0);
        }

        public static TextView create(ViewGroup parent, CharSequence text, int size, int color, int font) {
            return create(parent, text, size, color, font, Gravity.CENTER_VERTICAL | Gravity.LEFT, false);
        }

        public static TextView create(ViewGroup parent, CharSequence text, int size, int color, int font, boolean multiline) {
            return create(parent, text, size, color, font, Gravity.CENTER_VERTICAL | Gravity.LEFT, multiline);
        }

        public static TextView create(ViewGroup parent, CharSequence text, int size, int color, int font, int gravity) {
            return create(parent, text, size, color, font, gravity, false);
        }

        public static TextView create(ViewGroup parent, CharSequence text, int size, int color, int font, int gravity, boolean multiline) {
            TextView label = create(parent.getContext(), text, size, color, font, gravity, multiline);
            parent.addView(label);
            return label;
        }

        /**
         * A label not yet added to any parent.
         */
        public static TextView create(Context context, CharSequence text, int size, int color, int font, int gravity, boolean multiline) {
            TextView label = new TextView(context);
            label.setText(text);
            style(label, size, color, font, gravity);
            setMultiline(label, multiline);
            return label;
        }

        /**
         * Font padding is turned off, so the measured height follows the text without the extra
         * top and bottom padding.
         */
        static void style(TextView label, int size, int color, int font, int gravity) {
            setTextSize(label, size);
            label.setTextColor(color);
            setFontWeight(label, font);
            label.setGravity(gravity);
            label.setIncludeFontPadding(false);
        }

        public static void setFontFamily(TextView label, String family, String weight) {
            label.setTypeface(Font.createTypeface(family, weight));
        }

        public static void setFontWeight(TextView label, int font) {
            label.setTypeface(Font.create(font));
        }

        public static void setMultiline(TextView label, boolean multiline) {
            label.setSingleLine(!multiline);
            // A single line is cut with an ellipsis at the end. Multiline text is not cut.
            label.setEllipsize(multiline ? null : TextUtils.TruncateAt.END);
        }

        public static void setTextSize(TextView label, int size) {
            // The design size is scaled by the font scale, then by ddpY, and set in raw pixels so
            // the system adds no further scaling. Example: 24 at scale 1.0 becomes ddpY(24)
            // pixels.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(Font.FontSize.getFontSize(size)));
        }
    }

    public static class Layer {

        public static View create(ViewGroup parent) {
            View view = new View(parent.getContext());
            parent.addView(view);
            return view;
        }

        public static View create(ViewGroup parent, int color) {
            View view = create(parent);
            view.setBackgroundColor(color);
            return view;
        }

        public static View create(ViewGroup parent, View.OnClickListener listener) {
            View view = create(parent);
            view.setOnClickListener(listener);
            return view;
        }
    }

    public static class Progress {

        /**
         * By default, a small indeterminate spinner that is visible at once.
         */
        public static ProgressBar create(ViewGroup parent) {
            return create(parent, View.VISIBLE);
        }

        public static ProgressBar create(ViewGroup parent, int visibility) {
            return create(parent, visibility, android.R.attr.progressBarStyleSmall);
        }

        public static ProgressBar create(ViewGroup parent, int visibility, int styleAttr) {
            ProgressBar progress = new ProgressBar(parent.getContext(), null, styleAttr);
            progress.setIndeterminate(true);
            progress.setVisibility(visibility);
            parent.addView(progress);
            return progress;
        }
    }

    public static class Splitter {

        /**
         * A divider is a plain view filled with the colour.
         */
        public static View create(ViewGroup parent, int color) {
            return Layer.create(parent, color);
        }
    }
}
