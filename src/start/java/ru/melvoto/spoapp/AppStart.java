package ru.melvoto.spoapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app on this machine, with Robolectric as the phone: the Application named in the
 * manifest, then the activity of the manifest's MAIN/LAUNCHER entry. It leaves the screen showing:
 * writes target/screen-0.png and prints the texts on it. -Dapp.taps="Лечебное дело;Загрузить" then
 * taps, one after another, the view, list row or dialog button that shows each text or has it as
 * its description ("А.*" one that starts with "А."; "BACK" presses back), and writes
 * target/screen-N.png and the texts after each tap. Not a test: the README's test command leaves it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        show(0);
        String taps = System.getProperty("app.taps", "");
        int step = 0;
        for (String tap : taps.split(";")) {
            if (tap.trim().isEmpty()) continue;
            System.out.println("\n>>> " + tap.trim());
            if (tap.trim().equals("BACK")) {
                top().onBackPressed();
            } else if (!tap(tap.trim())) {
                System.out.println("(nothing shows \"" + tap.trim() + "\")");
            }
            follow();
            show(++step);
        }
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Opens what the last step started, and goes back to the screen below one that finished. */
    private void follow() throws Exception {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(the app asks the phone to open " + next.getData() + ")");
                continue;
            }
            open(next);
        }
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
            settle();
        }
    }

    /** Lets the main looper and the app's background tasks run until the screen stays still. */
    private void settle() throws InterruptedException {
        String last = null;
        int still = 0;
        for (int i = 0; i < 600 && still < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = String.join("|", texts());
            still = now.equals(last) ? still + 1 : 0;
            last = now;
            Thread.sleep(100);
        }
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
        return roots;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) collect(root, out, null, null);
        return out;
    }

    /** Adds the texts that show to out, and the views that show wanted or have it as their description to found. */
    private static void collect(View v, List<String> out, String wanted, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (wanted != null && v.getContentDescription() != null && wanted.contentEquals(v.getContentDescription())) found.add(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            if (out != null) out.add(t);
            if (wanted != null && (wanted.endsWith("*") ? t.startsWith(wanted.substring(0, wanted.length() - 1)) : t.equals(wanted))) found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, wanted, found);
        }
    }

    /** Taps the first view showing text that a user can tap (a list row, or a clickable view or parent), else the first. */
    private boolean tap(String text) {
        List<View> roots = windows();
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(r), null, text, found);
            if (found.isEmpty()) continue;
            for (View v : found) {
                for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                    ViewParent parent = row.getParent();
                    if (parent instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) parent;
                        int position = list.getPositionForView(row);
                        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                    if (row.isClickable()) return row.performClick();
                }
            }
            return found.get(0).performClick();
        }
        return false;
    }

    private void show(int step) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            canvas.save();
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, root == screen ? 0 : (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + top().getClass().getSimpleName() + " (" + png + ")");
        for (String t : texts()) System.out.println("  " + t.replace('\n', ' '));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
    }
}
