package com.galrorix.citates;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.database.wrapper.MyCitationsCursor;
import com.galrorix.citates.widget.WidgetCitationLab;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers the tests share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Drops the process-wide labs, whose databases lie in the folder of an earlier test. */
    public static void resetLabs() throws Exception {
        for (Class<?> type : new Class<?>[]{CitationLab.class, WidgetCitationLab.class}) {
            Field field = type.getDeclaredField("sCitationLab");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field inner = InnerObjectManager.class.getDeclaredField("INSTANCE");
        inner.setAccessible(true);
        inner.set(null, null);
    }

    /** How many citations My citations holds. */
    public static int ownCount(Context context) {
        MyCitationsCursor c = InnerObjectManager.get(context).MyCitates(null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Runs the main looper until the condition holds: loaders work on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row at that position as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    public static View bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A private field's value, such as what a screen's loader keeps. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The text of a TextView in a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
