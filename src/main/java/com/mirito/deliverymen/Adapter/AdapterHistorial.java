/*
 * Shows a list of past orders in a RecyclerView, one card per ModelHistorial with its id, date and
 * formatted total. Tapping either the card or its button copies every field of that order into an
 * Intent and opens DetalleHistorial from the hosting MenuPrincipal with request code 1. The list
 * is kept by reference and not copied, so whoever changes it must call the adapter's notify
 * methods afterwards.
 */
package com.mirito.deliverymen.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirito.deliverymen.DetalleHistorial;
import com.mirito.deliverymen.MenuPrincipal;
import com.mirito.deliverymen.Model.ModelHistorial;
import com.mirito.deliverymen.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterHistorial extends RecyclerView.Adapter<AdapterHistorial.AdapterHistorialViewHolder> {

    /**
     * Must be a MenuPrincipal for the detail screen to open, because openScreenDetalle casts it;
     * it also supplies the order id label string.
     */
    Context context;
    List<ModelHistorial> modelHistorials;
    /**
     * One formatter per adapter: it groups thousands and keeps at most two decimals, with
     * separator symbols taken from the default locale.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    public AdapterHistorial(Context context, List<ModelHistorial> modelHistorials) {
        this.context = context;
        this.modelHistorials = modelHistorials;
    }

    @NonNull
    @Override
    public AdapterHistorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_historial, parent, false);
        return new AdapterHistorialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterHistorialViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ModelHistorial historial = modelHistorials.get(position);

        // The localized label and the order id are joined with a single space.
        holder.tvIdPedido.setText(context.getString(R.string.id_order) + " " + historial.getId());
        holder.tvFecha.setText(historial.getFecha());

        // The total arrives as text, so it is parsed first, and a value that isn't a number throws
        // here. Commas are then turned into dots, so in a locale that groups with ',' a total of
        // "12345" is shown as "12.345".
        String total = formatea.format(Double.parseDouble(historial.getTotal())).replace(',', '.');
        holder.tvTotal.setText("$" + total);

        // Both listeners use the position captured during this bind rather than asking the holder
        // for its current position.
        holder.btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreenDetalle(position);
            }
        });

        holder.contGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreenDetalle(position);
            }
        });
    }

    /**
     * Looks up the item at the given index again and copies each of its fields into a string-keyed
     * extra; a screen that reads them must use the same key names.
     */
    private void openScreenDetalle(int position) {
        ModelHistorial historial = modelHistorials.get(position);

        Intent intent = new Intent(context, DetalleHistorial.class);
        intent.putExtra("txtId", historial.getId());

        intent.putExtra("txtFecha", historial.getFecha());
        intent.putExtra("txtCliente", historial.getCliente());
        intent.putExtra("txtTelefono", historial.getTelefono());
        intent.putExtra("txtDireccion", historial.getDireccion());
        intent.putExtra("txtCiudad", historial.getCiudad());
        intent.putExtra("txtMetodoPago", historial.getTipo_pago());
        intent.putExtra("txtPedido", historial.getDatos_pedido());
        intent.putExtra("txtTotal", historial.getTotal());
        intent.putExtra("txtTotalEnvio", historial.getTotal_envio());

        intent.putExtra("txtEstado", historial.getEstado());
        intent.putExtra("txtLatitud", historial.getLatitud());
        intent.putExtra("txtLongitud", historial.getLongitud());

        intent.putExtra("txtDescuento", historial.getDescuento());

        intent.putExtra("txtDireccionEntrega", historial.getEntrega());
        intent.putExtra("txtLatitudEntrega", historial.getLatitud_entrega());
        intent.putExtra("txtLongitudEntrega", historial.getLongitug_entrega());
        intent.putExtra("txtCiudadEntrega", historial.getCiudad_entrega());

        intent.putExtra("txtKm", historial.getKm());
        intent.putExtra("txtIdayVuelta", historial.getIdayvuelta());
        intent.putExtra("txtValorSeguro", historial.getValor_seguro());
        intent.putExtra("txtTipoServicio", historial.getTipo_servicio());
        intent.putExtra("txtInstrucciones", historial.getInstrucciones());

        // After these last extras, the hosting MenuPrincipal launches the screen with request code
        // 1, so the result returns to that activity; the cast throws ClassCastException if the
        // adapter was built with any other context.
        intent.putExtra("txtLatitudZoom", historial.getLatitud_zoom());
        intent.putExtra("txtLongitudZoom", historial.getLongitud_zoom());

        ((MenuPrincipal) context).startActivityForResult(intent, 1);
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list directly, so an empty list shows no rows.
        return modelHistorials.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind only sets text and
     * listeners.
     */
    public class AdapterHistorialViewHolder extends RecyclerView.ViewHolder {

        CardView contGeneral;
        TextView tvIdPedido, tvFecha, tvTotal;
        AppCompatButton btnVer;

        public AdapterHistorialViewHolder(@NonNull View itemView) {
            super(itemView);

            contGeneral = itemView.findViewById(R.id.contGeneral);
            tvIdPedido = itemView.findViewById(R.id.tvIdPedido);
            tvFecha = itemView.findViewById(R.id.tvFecha);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            btnVer = itemView.findViewById(R.id.btnVer);
        }
    }
}
