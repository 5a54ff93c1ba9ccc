/*
 * Lists open delivery requests, one card per ModelSolicitudes showing id, date, client, address,
 * city and formatted total. Rows whose service type is exactly "Mensajeria" also show a delivery
 * address and city along with origin and destination labels, and other rows hide that block.
 * Tapping the card or its button sends every field of the request as Intent extras to
 * DetallePedido, launched from the hosting MenuPrincipal with request code 1. It uses the same
 * extra keys as the history adapter.
 */
package com.mirito.deliverymen.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirito.deliverymen.DetallePedido;
import com.mirito.deliverymen.MenuPrincipal;
import com.mirito.deliverymen.Model.ModelSolicitudes;
import com.mirito.deliverymen.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterSolicitudes extends RecyclerView.Adapter<AdapterSolicitudes.AdapterSolicitudesViewHolder> {

    /**
     * Must be a MenuPrincipal, because opening the detail screen casts it; it also supplies the id
     * label string.
     */
    Context context;
    /**
     * Kept by reference, not copied, so whoever changes the list has to notify the adapter
     * afterwards.
     */
    List<ModelSolicitudes> serviciosModels;
    /**
     * Groups thousands using the default locale's symbols and keeps at most two decimals.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    public AdapterSolicitudes(Context context, List<ModelSolicitudes> serviciosModels) {
        this.context = context;
        this.serviciosModels = serviciosModels;
    }

    @NonNull
    @Override
    public AdapterSolicitudesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // keeps the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_solicitudes, parent, false);
        return new AdapterSolicitudesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterSolicitudesViewHolder holder, @SuppressLint("RecyclerView") int position) {

        ModelSolicitudes solicitudes = serviciosModels.get(position);

        // The localized label and the request id are joined with a space.
        holder.tvIdPedido.setText(context.getString(R.string.id_order) + " " + solicitudes.getId());
        holder.tvFecha.setText(solicitudes.getFecha());
        holder.tvCliente.setText(solicitudes.getCliente());
        holder.tvDireccion.setText(solicitudes.getDireccion());
        holder.tvCiudad.setText(solicitudes.getCiudad());

        // The total is parsed from text, and a non-numeric value throws. Commas then become dots,
        // so with ',' grouping a total of "12345" is shown as "$12.345".
        String total = formatea.format(Double.parseDouble(solicitudes.getTotal())).replace(',', '.');
        holder.tvTotal.setText("$" + total);

        // The comparison is exact and case-sensitive, and equals is called on the service type, so
        // a null type throws. Both branches set the visibility of all three views because holders
        // are recycled: a row bound after a "Mensajeria" row would otherwise keep the delivery
        // block visible.
        if (solicitudes.getTipo_servicio().equals("Mensajeria")) {
            holder.contDireccionEntrega.setVisibility(View.VISIBLE);
            holder.lblDestino.setVisibility(View.VISIBLE);
            holder.lblOrigen.setVisibility(View.VISIBLE);
            holder.tvDireccionEntrega.setText(solicitudes.getEntrega());
            holder.tvCiudadEntrega.setText(solicitudes.getCiudad_entrega());
        } else {
            // GONE rather than INVISIBLE, so the hidden block takes no space in the card.
            holder.contDireccionEntrega.setVisibility(View.GONE);
            holder.lblDestino.setVisibility(View.GONE);
            holder.lblOrigen.setVisibility(View.GONE);
        }

        // Both listeners capture the position from this bind rather than reading the holder's
        // current position.
        holder.btnDetalle.setOnClickListener(new View.OnClickListener() {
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
     * Fetches the item by index again and copies its fields into extras under string keys; a
     * screen reading them must use the same names.
     */
    private void openScreenDetalle(int position) {

        ModelSolicitudes solicitudes = serviciosModels.get(position);

        Intent intent = new Intent(context, DetallePedido.class);
        intent.putExtra("txtId", solicitudes.getId());

        intent.putExtra("txtFecha", solicitudes.getFecha());
        intent.putExtra("txtCliente", solicitudes.getCliente());
        intent.putExtra("txtTelefono", solicitudes.getTelefono());
        intent.putExtra("txtDireccion", solicitudes.getDireccion());
        intent.putExtra("txtCiudad", solicitudes.getCiudad());
        intent.putExtra("txtMetodoPago", solicitudes.getTipo_pago());
        intent.putExtra("txtPedido", solicitudes.getDatos_pedido());
        intent.putExtra("txtTotal", solicitudes.getTotal());
        intent.putExtra("txtTotalEnvio", solicitudes.getTotal_envio());

        intent.putExtra("txtEstado", solicitudes.getEstado());
        intent.putExtra("txtLatitud", solicitudes.getLatitud());
        intent.putExtra("txtLongitud", solicitudes.getLongitud());

        intent.putExtra("txtDescuento", solicitudes.getDescuento());

        intent.putExtra("txtDireccionEntrega", solicitudes.getEntrega());
        intent.putExtra("txtLatitudEntrega", solicitudes.getLatitud_entrega());
        intent.putExtra("txtLongitudEntrega", solicitudes.getLongitug_entrega());
        intent.putExtra("txtCiudadEntrega", solicitudes.getCiudad_entrega());

        intent.putExtra("txtKm", solicitudes.getKm());
        intent.putExtra("txtIdayVuelta", solicitudes.getIdayvuelta());
        intent.putExtra("txtValorSeguro", solicitudes.getValor_seguro());
        intent.putExtra("txtTipoServicio", solicitudes.getTipo_servicio());
        intent.putExtra("txtInstrucciones", solicitudes.getInstrucciones());

        // Then the hosting MenuPrincipal starts the screen with request code 1, so the result
        // returns to that activity; any other context type makes the cast fail.
        intent.putExtra("txtLatitudZoom", solicitudes.getLatitud_zoom());
        intent.putExtra("txtLongitudZoom", solicitudes.getLongitud_zoom());

        ((MenuPrincipal) context).startActivityForResult(intent, 1);
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list, so an empty list shows nothing.
        return serviciosModels.size();
    }

    /**
     * Holds view lookups made once per inflated row; the delivery fields and the origin and
     * destination labels are the ones switched on and off in onBindViewHolder.
     */
    public class AdapterSolicitudesViewHolder extends RecyclerView.ViewHolder {

        CardView contGeneral;
        TextView tvIdPedido, tvFecha, tvCliente, tvDireccion, tvCiudad, tvTotal, lblOrigen, lblDestino, tvDireccionEntrega, tvCiudadEntrega;
        AppCompatButton btnDetalle;
        LinearLayout contDireccionEntrega;

        public AdapterSolicitudesViewHolder(@NonNull View itemView) {
            super(itemView);

            contGeneral = itemView.findViewById(R.id.contGeneral);
            tvIdPedido = itemView.findViewById(R.id.tvIdPedido);
            tvFecha = itemView.findViewById(R.id.tvFecha);
            tvCliente = itemView.findViewById(R.id.tvCliente);
            tvDireccion = itemView.findViewById(R.id.tvDireccion);
            tvCiudad = itemView.findViewById(R.id.tvCiudad);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            btnDetalle = itemView.findViewById(R.id.btnDetalle);
            lblOrigen = itemView.findViewById(R.id.lblOrigen);
            lblDestino = itemView.findViewById(R.id.lblDestino);
            tvDireccionEntrega = itemView.findViewById(R.id.tvDireccionEntrega);
            tvCiudadEntrega = itemView.findViewById(R.id.tvCiudadEntrega);
            contDireccionEntrega = itemView.findViewById(R.id.contDireccionEntrega);
        }
    }
}
