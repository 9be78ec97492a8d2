/*
 * Checks the patient's search for physiotherapists' addresses and the booking that follows a
 * result row. setUp seeds one physiotherapist with four addresses: three in Lahore and one in
 * Karachi, with only the Gulberg clinic of type 2. Every expected result list traces back to those
 * rows. search fills city and area, picks a type radio and presses search. shownAddresses waits
 * for the expected row count, and openBooking and pick lead from a result row through the date and
 * time dialogs to the booking form.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.android.gms.location.places.ui.PlacePicker;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A patient finds physiotherapists' addresses by city, area, type or a picked place, and books one. */
@RunWith(RobolectricTestRunner.class)
public class PatientSearchAndBookingTest {

    private Backend backend;
    private Map<String, Object> patient;
    private Map<String, Object> doctor;
    private HomeAcivity home;

    @Before
    public void setUp() {
        backend = backend();
        doctor = member(backend, "Ayesha Malik", "ayesha@mail.example", 2);
        address("Lahore", "Gulberg", "12 Main Boulevard, Gulberg", "1");
        address("Lahore", "Gulberg", "Gulberg Physio Clinic", "2");
        address("Lahore", "DHA", "45 Phase 5, DHA", "1");
        address("Karachi", "Gulberg", "7 Block 13, Gulberg Karachi", "1");
        patient = member(backend, "Bilal Ahmed", "bilal@mail.example", 1);
        signIn(patient);
        home = home();
    }

    /**
     * Every address belongs to the seeded physiotherapist and shares the same fee, days and 9:00
     * AM - 5:00 PM hours, which the booking test's 19:15 falls outside.
     */
    private void address(String city, String area, String address, String type) {
        backend.table("addresses").insert(Backend.row("ph_id", doctor.get("id"), "city", city, "area", area,
                "address", address, "type", type, "fee", "1500", "day", "Mon - Fri", "time", "9:00 AM - 5:00 PM"));
    }

    /**
     * Returns the result list right after pressing search; callers must wait on it, since the rows
     * arrive later.
     */
    private ListView search(String city, String area, int typeRadio) {
        MainPatFragment screen = waitForFragment(home, MainPatFragment.class);
        ((EditText) screen.getView().findViewById(R.id.city_edittext)).setText(city);
        ((EditText) screen.getView().findViewById(R.id.area_edittext)).setText(area);
        screen.getView().findViewById(typeRadio).performClick();
        screen.getView().findViewById(R.id.search_button).performClick();
        return screen.getView().findViewById(R.id.listview_online_members);
    }

    /** The addresses the result rows show, once the search has answered. */
    private static List<String> shownAddresses(ListView list, int count) {
        // Waits for the adapter to hold exactly count rows, so a search that returns extra rows
        // fails here. The rows are built from the adapter, not read off the screen.
        waitUntil(count + " rows", () -> list.getAdapter().getCount() == count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.address_tv)).getText().toString());
        }
        return out;
    }

    private static void alertSays(String message) {
        // Polls the latest dialog's message view until it holds exactly the given text. A missing
        // dialog or message view counts as not yet.
        waitUntil("alert " + message, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString());
        });
    }

    @Test
    public void searchFindsTheAddressesOfCityAreaAndType() {
        // The city match ignores case and surrounding spaces, and the private radio keeps type 1
        // only. Of the four addresses, the type-2 clinic and the Karachi one drop out, leaving one
        // row.
        ListView list = search(" LAHORE ", "gulberg", R.id.private_radio);
        assertEquals(List.of("12 Main Boulevard, Gulberg"), shownAddresses(list, 1));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.online_name_tv);
        assertEquals("Ayesha Malik", name.getText().toString());
    }

    @Test
    public void emptyFailedAndOfflineSearchesTellTheUser() throws Exception {
        // Lahore with an empty area and both types gives all three Lahore addresses, so an empty
        // area matches any area.
        shownAddresses(search("Lahore", "", R.id.both_radio), 3);
        // A city with no addresses leaves the list empty and shows the No Result Found toast.
        ListView list = search("Quetta", "", R.id.both_radio);
        waitForToast("No Result Found");
        assertEquals(0, list.getCount());

        String port = System.getProperty("http.proxyPort");
        int closed;
        // A port taken from a ServerSocket that is closed at once has just been released. Pointing
        // http.proxyPort at it makes the next request fail and raise the failure alert. finally
        // restores the previous port for the offline check.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            search("Lahore", "", R.id.both_radio);
            alertSays("Something went wrong. please try agian");
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search must stop with the No Internet Connection alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("Lahore", "", R.id.both_radio);
        alertSays("No Internet Connection");
    }

    @Test
    public void aPickedPlaceSearchesByItsCity() {
        MainPatFragment screen = waitForFragment(home, MainPatFragment.class);
        screen.getView().findViewById(R.id.location_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());

        // The picked address names Lahore among its comma-separated parts. The two expected rows
        // are the Lahore addresses of type 1, so the type-2 clinic is not listed.
        Intent picked = new Intent()
                .putExtra(PlacePicker.EXTRA_ADDRESS, "3 Mall Road, Anarkali, Lahore, Punjab, Pakistan")
                .putExtra(PlacePicker.EXTRA_NAME, "Mall Road");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        ListView list = screen.getView().findViewById(R.id.listview_online_members);
        assertEquals(List.of("12 Main Boulevard, Gulberg", "45 Phase 5, DHA"), shownAddresses(list, 2));
    }

    private SetAppointmentFragment openBooking() {
        // Lahore with DHA gives exactly one row, the one opened here. The booking form must then
        // show the physiotherapist's name.
        ListView list = search("Lahore", "DHA", R.id.both_radio);
        shownAddresses(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SetAppointmentFragment booking = waitForFragment(home, SetAppointmentFragment.class);
        assertEquals("Ayesha Malik", ((TextView) booking.getView().findViewById(R.id.name_edittext)).getText().toString());
        return booking;
    }

    private void pick(SetAppointmentFragment booking, int hour, int minute) {
        booking.getView().findViewById(R.id.day_editText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the day field reads 2030-03-14.
        date.updateDate(2030, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        booking.getView().findViewById(R.id.time_edittext).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dialogs' listeners fill the day and time fields before the caller reads
        // them.
        settle();
    }

    @Test
    public void aResultRowBooksAnAppointment() {
        SetAppointmentFragment booking = openBooking();
        pick(booking, 10, 45);
        assertEquals("2030-03-14", ((TextView) booking.getView().findViewById(R.id.day_editText)).getText().toString());
        booking.getView().findViewById(R.id.contineu_profile_button).performClick();

        waitForToast("Appointment Fixed Successfully");
        waitForFragment(home, MainPatFragment.class);
        Map<String, Object> stored = backend.table("appointments").rows().get(0);
        // The stored appointment links the doctor and patient ids, keeps the date as
        // year-month-day and 10:45 as "10:45 AM", and sets status "1".
        assertEquals(List.of(doctor.get("id"), patient.get("id"), "2030-03-14", "10:45 AM", "1"),
                List.of(stored.get("ph_id"), stored.get("pt_id"), stored.get("date"), stored.get("time"), stored.get("status")));
    }

    @Test
    public void bookingWantsADayAndATimeWithinTheHours() {
        SetAppointmentFragment booking = openBooking();
        // Pressing continue before a day and time are chosen is refused with Enter Data Correctly.
        booking.getView().findViewById(R.id.contineu_profile_button).performClick();
        alertSays("Enter Data Correctly");

        // 19:15 lies outside the address hours of 9:00 AM - 5:00 PM, so a second alert refuses it;
        // neither attempt may store an appointment.
        pick(booking, 19, 15);
        booking.getView().findViewById(R.id.contineu_profile_button).performClick();
        alertSays("Select Time between available hours");
        assertEquals(0, backend.table("appointments").size());
    }
}
