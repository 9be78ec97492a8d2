/*
 * Robolectric tests for a physiotherapist's clinic addresses and the appointments booked at them,
 * run against the Backend replacement. Each test either seeds tables directly through
 * backend.table(...).insert or fills in the real forms, then checks both the rows on screen and
 * the rows stored. The helpers open a drawer item on HomeAcivity, wait until the shown fragment's
 * list has an exact row count, and draw a row through the adapter's getView with no recycled view.
 * Dialog and toast texts are matched exactly, so changing one of the app's messages breaks these
 * tests.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A physiotherapist's addresses, booking one, and both sides' appointment lists. */
@RunWith(RobolectricTestRunner.class)
public class AddressesAndAppointmentsTest {

    private Backend backend;
    private Map<String, Object> physio, patient;

    @Before
    public void setUp() {
        // The member maps are changed in place and later read by the app, as the dial test's
        // tel:0300111 shows. The last member argument is 2 for the physiotherapist and 1 for the
        // patient.
        backend = backend();
        physio = member(backend, "Dr Ali", "ali@mail.example", 2);
        physio.put("phone", "0300111");
        patient = member(backend, "Sara Khan", "sara@mail.example", 1);
        patient.put("phone", "0300222");
    }

    /**
     * Fires the drawer item through the NavigationView's menu directly, not by tapping the drawer.
     */
    private HomeAcivity homeOf(Map<String, Object> who, int drawerItem) {
        signIn(who);
        HomeAcivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return home;
    }

    /** The list of the fragment shown once it holds that many rows. */
    private static ListView listOf(HomeAcivity home, int rows) {
        // The null check covers a fragment that has not created its view yet. The count must match
        // exactly, so a list that is still growing or shrinking keeps the wait going.
        waitUntil(rows + " rows", () -> shown(home).getView() != null && ((ListView) shown(home).getView()
                .findViewById(R.id.listview_online_members)).getAdapter().getCount() == rows);
        return (ListView) shown(home).getView().findViewById(R.id.listview_online_members);
    }

    /** The row as the list draws it. */
    private static View row(ListView list, int position) {
        // Passing null as convertView forces a freshly inflated row, so no earlier binding leaks
        // into the assertions.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** Sets the time in the time picker shown and presses its OK. */
    private static void pickTime(int hour, int minute) {
        // Takes the latest dialog to be a TimePickerDialog. addAddress calls this twice, once for
        // the start time and once for the end time, to build a range like 9:00 AM - 5:00 PM.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Builds an addresses row for direct insertion: always Karachi, Saddar, type 1, fee 900 and
     * Sat, so only the street and the hours vary between seeds.
     */
    private static Map<String, Object> address(Map<String, Object> ph, String address, String time) {
        return Backend.row("ph_id", ph.get("id"), "city", "Karachi", "area", "Saddar", "address", address, "type", "1",
                "fee", "900", "day", "Sat", "time", time);
    }

    /** The physiotherapist fills the add form, picks 9:00 AM - 5:00 PM, and adds the address. */
    private HomeAcivity addAddress() {
        // For a physiotherapist, the R.id.description drawer item leads to AddressListFragment.
        HomeAcivity home = homeOf(physio, R.id.description);
        View form = waitForFragment(home, AddressListFragment.class).getView();
        type(form, R.id.city_edittext, "Lahore");
        type(form, R.id.area_edittext, "Gulberg");
        type(form, R.id.address_edittext, "12 Main Blvd");
        type(form, R.id.fee_edittext, "1500");
        type(form, R.id.days_edittext, "Mon-Fri");
        // Choosing the clinic radio is what the first test sees stored as type "2", and it is also
        // the option the patient searches by.
        form.findViewById(R.id.clinic_radio).performClick();
        form.findViewById(R.id.time_edittext).performClick();
        // Hour 17 is given in 24-hour form and shown as 5:00 PM, which produces the range text
        // asserted next.
        pickTime(9, 0);
        pickTime(17, 0);
        assertEquals("9:00 AM - 5:00 PM", text(form, R.id.time_edittext));
        form.findViewById(R.id.add_address_button).performClick();
        waitForToast("Address Added Successfully");
        return home;
    }

    @Test
    public void physiotherapistAddsAnAddressAndDeletesAnother() {
        // Seeded before the form is used, so it takes row 0 and the added address takes row 1. The
        // long press below deletes this older row.
        backend.table("addresses").insert(address(physio, "Old Street 4", "10:00 AM - 1:00 PM"));
        HomeAcivity home = addAddress();
        ListView list = listOf(home, 2);
        assertEquals("12 Main Blvd", text(row(list, 1), R.id.address_tv));
        assertEquals("9:00 AM - 5:00 PM", text(row(list, 1), R.id.time_tv));
        Map<String, Object> stored = backend.table("addresses").where("address", "12 Main Blvd").get(0);
        // Compares the whole stored map, so any extra or renamed column the app writes fails here.
        // The id is copied from the stored row because the backend assigns it.
        assertEquals(Backend.row("id", stored.get("id"), "ph_id", physio.get("id"), "city", "Lahore", "area", "Gulberg",
                "address", "12 Main Blvd", "type", "2", "fee", "1500", "day", "Mon-Fri", "time", "9:00 AM - 5:00 PM"), stored);

        // Calls the long-click listener directly with position 0, the seeded Old Street 4 row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals("Are Your Sure to Delete this Address ?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success text appears as a dialog, not a toast, so the wait polls the latest dialog's
        // message.
        waitUntil("deleted", () -> "Address Deleted Successfully".equals(dialogMessage()));
        list = listOf(home, 1);
        assertEquals("12 Main Blvd", text(row(list, 0), R.id.address_tv));
        assertEquals(1, backend.table("addresses").size());
    }

    @Test
    public void patientFindsTheAddedAddressAndBooksItAtHalfPastNoon() {
        addAddress();
        signIn(patient);
        HomeAcivity home = home();
        View search = waitForFragment(home, MainPatFragment.class).getView();
        // Lowercase "lahore" must still find the stored "Lahore", so this test expects a search
        // that ignores case.
        type(search, R.id.city_edittext, "lahore");
        search.findViewById(R.id.clinic_radio).performClick();
        search.findViewById(R.id.search_button).performClick();
        ListView list = listOf(home, 1);
        assertEquals("12 Main Blvd", text(row(list, 0), R.id.address_tv));
        assertEquals("1500", text(row(list, 0), R.id.fee_tv));

        list.performItemClick(row(list, 0), 0, 0);
        View booking = waitForFragment(home, SetAppointmentFragment.class).getView();
        booking.findViewById(R.id.day_editText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (2030, 0, 15) is stored as 2030-01-15.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        booking.findViewById(R.id.time_edittext).performClick();
        // 12:30 falls inside the added 9:00 AM - 5:00 PM hours, so the booking is accepted; hour
        // 12 reads as 12:30 PM.
        pickTime(12, 30);
        assertEquals("12:30 PM", text(booking, R.id.time_edittext));
        booking.findViewById(R.id.contineu_profile_button).performClick();
        waitForToast("Appointment Fixed Successfully");
        // Expects id 1 because the appointments table starts empty in this test, and status "1"
        // for a new booking.
        assertEquals(Backend.row("id", 1, "ph_id", physio.get("id"), "pt_id", patient.get("id"), "date", "2030-01-15",
                "time", "12:30 PM", "status", "1"), backend.table("appointments").byId(1));
    }

    /**
     * Seeds a booking between the two members with status "1", the same value the booking form
     * stores.
     */
    private void booked(String date, String time) {
        backend.table("appointments").insert(Backend.row("ph_id", physio.get("id"), "pt_id", patient.get("id"),
                "date", date, "time", time, "status", "1"));
    }

    @Test
    public void bothSeeTheAppointmentInTheirLists() {
        // Two addresses for the same physiotherapist, and only the second covers 12:30 PM. The
        // patient's row below is expected to name that one.
        backend.table("addresses").insert(address(physio, "Old Street 4", "9:00 AM - 11:00 AM"));
        backend.table("addresses").insert(address(physio, "12 Main Blvd", "9:00 AM - 5:00 PM"));
        booked("2030-01-15", "12:30 PM");

        ListView list = listOf(homeOf(patient, R.id.appoint), 1);
        View row = row(list, 0);
        assertEquals("Dr Ali|12 Main Blvd|2030-01-15|12:30 PM|900", text(row, R.id.online_name_tv) + "|"
                + text(row, R.id.online_specialty_tv) + "|" + text(row, R.id.day_tv) + "|" + text(row, R.id.time_tv)
                + "|" + text(row, R.id.fee_tv));
        // The patient's row shows the ll_ly buttons but keeps Done gone, while the
        // physiotherapist's row below shows it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_ly).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.done_btn).getVisibility());

        signIn(physio);
        HomeAcivity home = home();
        // On the physiotherapist's MainFragment, about_Jour_layout leads to the appointments list.
        waitForFragment(home, MainFragment.class).getView().findViewById(R.id.about_Jour_layout).performClick();
        // The patient's row, Done hidden, rebound as a recycled row of the physiotherapist's list.
        row = listOf(home, 1).getAdapter().getView(0, row, null);
        assertEquals("Sara Khan", text(row, R.id.online_name_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.done_btn).getVisibility());
    }

    @Test
    public void physiotherapistMarksOneDoneAndCancelsAnother() {
        booked("2030-01-15", "12:30 PM");
        booked("2030-01-16", "10:00 AM");
        HomeAcivity home = homeOf(physio, R.id.appoint);
        ListView list = listOf(home, 2);
        // Each action reloads by replacing the shown fragment, so the old instance is kept and the
        // wait is for a different one before the list is read again.
        Fragment before = shown(home);
        row(list, 0).findViewById(R.id.done_btn).performClick();
        waitForToast("Appointment Done");
        waitUntil("reloaded", () -> shown(home) != before);
        list = listOf(home, 2);
        Fragment done = shown(home);
        row(list, 1).findViewById(R.id.cancel_btn).performClick();
        waitForToast("Appointment Cancelled");
        waitUntil("reloaded", () -> shown(home) != done);
        list = listOf(home, 2);

        // After done or cancel, ll_ly is gone on both rows, so the action buttons only show while
        // an appointment is still at status "1".
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_ly).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_ly).getVisibility());
        // Done stores status "2" and cancel stores status "0".
        assertEquals("2", backend.table("appointments").byId(1).get("status"));
        assertEquals("0", backend.table("appointments").byId(2).get("status"));
        // The mails are read in sending order: the done notice first, then the cancellation, both
        // to the patient's address.
        List<Backend.Mail> outbox = backend.outbox();
        assertEquals("sara@mail.example|Appointment Done", outbox.get(0).to + "|" + outbox.get(0).subject);
        assertTrue(outbox.get(0).body.contains("2030-01-15 at 12:30 PM"));
        assertEquals("sara@mail.example|Appointment Cancelled", outbox.get(1).to + "|" + outbox.get(1).subject);
        assertTrue(outbox.get(1).body.contains("Dr Ali <ali@mail.example>"));
    }

    @Test
    public void patientCallsAndMessagesThePhysiotherapist() {
        booked("2030-01-15", "12:30 PM");
        HomeAcivity home = homeOf(patient, R.id.appoint);
        View row = row(listOf(home, 1), 0);
        row.findViewById(R.id.cal_btn).performClick();
        // The dial number is the physiotherapist's phone put into the live row in setUp.
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL + " tel:0300111", dial.getAction() + " " + dial.getData());

        row.findViewById(R.id.msg_btn).performClick();
        // The chat gets the physiotherapist as a serialized User under the key recipent, with the
        // same id and name.
        User recipent = (User) waitForFragment(home, ChatFragment.class).getArguments().getSerializable("recipent");
        assertEquals(physio.get("id"), recipent.getUserId());
        assertEquals("Dr Ali", recipent.getUserName());
    }

    @Test
    public void emptyAddressFormAndTimesOutsideTheHoursAreRefused() {
        HomeAcivity home = homeOf(physio, R.id.description);
        // Submitting the untouched form must show the error dialog and store nothing.
        waitForFragment(home, AddressListFragment.class).getView().findViewById(R.id.add_address_button).performClick();
        assertEquals("Enter Data Correctly", dialogMessage());
        assertEquals(0, backend.table("addresses").size());

        // 9:05 AM comes before 9:30 AM: the booking is refused.
        User doctor = new User();
        // The hours are put in through setCnin, and this test expects the booking form to compare
        // the picked time against that range.
        doctor.setUserId((Integer) physio.get("id"));
        doctor.setCnin("9:30 AM - 5:00 PM");
        SetAppointmentFragment booking = new SetAppointmentFragment();
        Bundle data = new Bundle();
        data.putSerializable("user", doctor);
        booking.setArguments(data);
        // The form is shown by a direct fragment transaction, skipping the search, so only the
        // time check is tested.
        home.getFragmentManager().beginTransaction().replace(R.id.content_home_acivity, booking).commit();
        View form = waitForFragment(home, SetAppointmentFragment.class).getView();
        type(form, R.id.day_editText, "2030-01-15");
        form.findViewById(R.id.time_edittext).performClick();
        pickTime(9, 5);
        form.findViewById(R.id.contineu_profile_button).performClick();
        assertEquals("Select Time between available hours", dialogMessage());
        assertEquals(0, backend.table("appointments").size());
    }
}
