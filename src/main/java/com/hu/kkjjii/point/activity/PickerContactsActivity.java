/*
 * Lists every phone number in the device contacts, sorted by display name, in a RecyclerView. The
 * list shows the name and the number on each row. initViews builds the list with an empty adapter,
 * then either loads the rows at once or asks for READ_CONTACTS and waits for
 * onRequestPermissionsResult. The activity and ContactAdapter share one list object. loadContacts
 * refills that list in place and then tells the adapter to redraw. showEmpty toggles the empty
 * text from the same list after every load or denial.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts page: lists the name and number of every phone number in the contacts provider.
 */
public class PickerContactsActivity extends BaseActivity {
    /**
     * Tags the READ_CONTACTS request so onRequestPermissionsResult can ignore results for other
     * requests.
     */
    private static final int REQUEST_CONTACTS = 1;

    /**
     * The adapter holds this same list, not a copy. Every change must be followed by a notify call
     * on the adapter, as loadContacts does.
     */
    private final List<String[]> contacts = new ArrayList<>();
    private ContactAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_contacts;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("通讯录");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = findViewById(R.id.recyclerContacts);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new ContactAdapter(contacts);
        recycler.setAdapter(adapter);
        // With the permission already granted, the rows load at once. Otherwise
        // Activity.requestPermissions shows the system prompt and loading waits for the result
        // callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CONTACTS) {
            return;
        }
        // An empty grantResults array, for example when the prompt was dismissed, counts as a
        // denial. The page then shows a toast and the empty text instead of closing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            Toast.makeText(this, "未授予通讯录权限，无法读取通讯录！", Toast.LENGTH_SHORT).show();
            showEmpty();
        }
    }

    /**
     * Each row of Phone.CONTENT_URI is one phone number. A contact with two numbers therefore
     * gives two rows with the same name. The list is cleared first, so a second call does not
     * duplicate rows.
     */
    private void loadContacts() {
        contacts.clear();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor on every path, including when the loop throws.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // ContentResolver.query may return null, for example when the provider is unavailable.
            // The list then stays empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Index 0 and index 1 follow the order of the projection: display name, then
                    // number.
                    contacts.add(new String[]{cursor.getString(0), cursor.getString(1)});
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Runs after success and failure alike, so the list on screen always matches the data.
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    private void showEmpty() {
        // Shows the empty text when no row was loaded, whether from a denial, a null cursor or an
        // empty address book.
        findViewById(R.id.tvContactsEmpty).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rows of {name, number}. */
    private static final class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {
        private final List<String[]> rows;

        ContactAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String[] row = rows.get(position);
            holder.name.setText(row[0]);
            holder.number.setText(row[1]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView number;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tvContactName);
                number = itemView.findViewById(R.id.tvContactNumber);
            }
        }
    }
}
