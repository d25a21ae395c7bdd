/*
 * Lists the client's saved addresses, titling each one with its name or, if the name is empty, its
 * street. Below the title it shows the formatted address and, when there is one, the postal code.
 * A tap on the row or on its edit button calls owner.editClientAddress, and the remove button
 * calls owner.removeClientAddress, each with the address bound to that row. The adapter keeps a
 * reference to the list it is given rather than a copy, and updateClientAddresses swaps that
 * reference.
 */
package br.com.mibevel.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ClientAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's saved addresses on the profile screen. Editing and removing are left to the owner,
 * which asks for confirmation and calls the service.
 */
public class ProfileAddressAdapter extends RecyclerView.Adapter<ProfileAddressAdapter.Holder> {

    private List<ClientAddress> addresses;
    private final RecycleViewOwner owner;

    public ProfileAddressAdapter(List<ClientAddress> addresses, RecycleViewOwner owner) {
        // Keeps the caller's list itself, so later changes the caller makes to it appear after the
        // next notify; null becomes an empty list.
        this.addresses = addresses != null ? addresses : new ArrayList<ClientAddress>();
        this.owner = owner;
    }

    /**
     * The caller refreshes the list with notifyDataSetChanged afterwards.
     */
    public void updateClientAddresses(List<ClientAddress> addresses) {
        // Without the caller's notifyDataSetChanged, the RecyclerView keeps the old item count and
        // may bind positions past the end of the new list.
        this.addresses = addresses != null ? addresses : new ArrayList<ClientAddress>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_address, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listeners below capture the address bound now; when a recycled holder
        // is bound again, all three listeners are replaced.
        final ClientAddress address = addresses.get(position);

        // An address without a name is titled with its street.
        if (!TextUtils.isEmpty(address.getAddressName())) {
            holder.title.setText(address.getAddressName());
        } else {
            // If the street is empty as well, the title is left blank.
            holder.title.setText(address.getStreet());
        }

        holder.address.setText(address.getStringAddress());

        if (!TextUtils.isEmpty(address.getPostalCode())) {
            holder.postalCode.setVisibility(View.VISIBLE);
            // The postal code is inserted into the profile_address_postal_code string resource
            // rather than shown on its own.
            holder.postalCode.setText(holder.itemView.getContext().getString(R.string.profile_address_postal_code, address.getPostalCode()));
        } else {
            holder.postalCode.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.editClientAddress(address);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.editClientAddress(address);
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.removeClientAddress(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the delete switch is read from the view's
     * own resources.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView address;
        private final TextView postalCode;
        private final View edit;
        private final View remove;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.profile_address_title);
            address = view.findViewById(R.id.profile_address_text);
            postalCode = view.findViewById(R.id.profile_address_postal_code);
            edit = view.findViewById(R.id.profile_address_edit);
            remove = view.findViewById(R.id.profile_address_remove);

            // Hidden when the store turns address deletion off; the owner would ignore it anyway.
            if (view.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_PROFILE_DELETE_ADDRESS)) {
                // Set once when the holder is created; binding never makes the button visible
                // again.
                remove.setVisibility(View.GONE);
            }
        }
    }

    public interface RecycleViewOwner {
        void editClientAddress(ClientAddress address);
        void removeClientAddress(@NonNull ClientAddress address);
    }
}
