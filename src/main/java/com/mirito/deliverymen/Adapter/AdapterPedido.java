/*
 * Lists the items of a single order, with each row showing quantity and name, a description, a
 * formatted subtotal and a product image. The image URL is Webservices.URL_IMAGEN_PRODUCTOS
 * followed by the item's image name and is loaded with Glide. The row's progress bar is hidden
 * whether the load succeeds or fails. Rows have no click handling.
 */
package com.mirito.deliverymen.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirito.deliverymen.Model.ModelPedido;
import com.mirito.deliverymen.R;
import com.mirito.deliverymen.Webservices.Webservices;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterPedido extends RecyclerView.Adapter<AdapterPedido.AdapterPedidoViewHolder> {

    Context context;
    List<ModelPedido> modelPedidos;
    /**
     * Formats like the other adapters: thousands grouping uses the default locale's symbols, and
     * at most two decimals are kept.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    public AdapterPedido(Context context, List<ModelPedido> modelPedidos) {
        this.context = context;
        this.modelPedidos = modelPedidos;
    }

    @NonNull
    @Override
    public AdapterPedidoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to the parent, because the RecyclerView adds
        // each row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pedidos, parent, false);
        return new AdapterPedidoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPedidoViewHolder holder, int position) {
        ModelPedido pedido = modelPedidos.get(position);

        // Quantity and name are joined with a space, so 2 of "Pizza" reads "2 Pizza".
        holder.tvNombre.setText(pedido.getCantidad() + " " + pedido.getNombre());
        holder.tvDescripcion.setText(pedido.getDescripcion());
        // Commas become dots after formatting, so with ',' as the grouping separator a subtotal of
        // "4500" is shown as "$4.500". A subtotal that isn't a number makes parseDouble throw.
        String precio = formatea.format(Double.parseDouble(pedido.getSubtotal())).replace(',', '.');
        holder.tvPrecio.setText("$" + precio);

        // Glide ties the request to the context's lifecycle and replaces any earlier request on
        // this ImageView, which matters because holders are reused for other rows.
        Glide.with(context).load(Webservices.URL_IMAGEN_PRODUCTOS + pedido.getImagen()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the spinner is hidden and a bundled product image is set as the
                // view's background.
                holder.loadImagen.setVisibility(View.GONE);
                holder.imgProducto.setBackgroundResource(R.drawable.img_prod);
                // Returning false lets Glide continue with its own failure handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.loadImagen.setVisibility(View.GONE);
                // Returning false lets Glide place the drawable into the ImageView as usual.
                return false;
            }
        }).into(holder.imgProducto);
    }

    @Override
    public int getItemCount() {
        return modelPedidos.size();
    }

    /**
     * Finds every view in the row once, when the row is inflated, so binding does no lookups.
     */
    public class AdapterPedidoViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contProd;
        ImageView imgProducto;
        TextView tvNombre, tvDescripcion, tvPrecio;
        ProgressBar loadImagen;

        public AdapterPedidoViewHolder(@NonNull View itemView) {
            super(itemView);

            contProd = itemView.findViewById(R.id.contProd);
            imgProducto = itemView.findViewById(R.id.imgProducto);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvDescripcion = itemView.findViewById(R.id.tvDescripcion);
            tvPrecio = itemView.findViewById(R.id.tvPrecio);
            loadImagen = itemView.findViewById(R.id.loadImagen);
        }
    }
}
