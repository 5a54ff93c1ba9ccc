package com.mirito.deliverymen.Model;

/**
 * Holds one product line of an order, as built by DetallePedido and DetalleHistorial from the
 * "Productos" JSON array, all kept as strings.
 */
public class ModelPedido {

    String nombre;
    String cantidad;
    String subtotal;
    /**
     * Filled from the "ItemsProducto" key.
     */
    String descripcion;
    String imagen;

    public ModelPedido(String nombre, String cantidad, String subtotal, String descripcion, String imagen) {
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.subtotal = subtotal;
        this.descripcion = descripcion;
        this.imagen = imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagen() {
        return imagen;
    }
}
