/*
 * Holds one record of 25 text values, with a getter and a setter for each value and no other
 * logic. Nothing is parsed or checked: amounts, distances and coordinates stay strings exactly as
 * given, so a caller that does arithmetic or comparisons has to convert them first. The fields,
 * their order and the constructor's parameter order are the same as in ModelSolicitudes, but the
 * two classes share no code, so a change to one does not reach the other.
 */
package com.mirito.deliverymen.Model;

/**
 * The fields are package-private, so code in com.mirito.deliverymen.Model can read and write them
 * without going through the accessors.
 */
public class ModelHistorial {

    String id;
    String fecha;
    String cliente;
    String direccion;
    String ciudad;
    String total;
    String total_envio;
    String latitud;
    String longitud;
    String telefono;
    String tipo_pago;
    String estado;
    String datos_pedido;
    String descuento;

    /**
     * Several fields from here on mirror one in the first group, such as latitud_entrega beside
     * latitud. The two groups are independent, and setting one never updates the other.
     */
    String entrega;
    String latitud_entrega;
    String longitug_entrega;
    String ciudad_entrega;
    String km;
    String idayvuelta;
    String valor_seguro;
    String tipo_servicio;
    String instrucciones;
    String latitud_zoom;
    String longitud_zoom;

    /**
     * All 25 parameters are String and are matched by position, so swapping two arguments still
     * compiles and only shows up as wrong data. Nulls are stored as given.
     */
    public ModelHistorial(String id, String fecha, String cliente,
                          String direccion, String ciudad, String total,
                          String total_envio, String latitud, String longitud,
                          String telefono, String tipo_pago, String estado,
                          String datos_pedido, String descuento, String entrega,
                          String latitud_entrega, String longitug_entrega,
                          String ciudad_entrega, String km, String idayvuelta, String valor_seguro,
                          String tipo_servicio, String instrucciones, String latitud_zoom, String longitud_zoom) {


        this.id = id;
        this.fecha = fecha;
        this.cliente = cliente;
        this.direccion = direccion;
        this.ciudad = ciudad;
        this.total = total;
        this.total_envio = total_envio;
        this.latitud = latitud;
        this.longitud = longitud;
        this.telefono = telefono;
        this.tipo_pago = tipo_pago;
        this.estado = estado;
        this.datos_pedido = datos_pedido;
        this.descuento = descuento;
        this.entrega = entrega;
        this.latitud_entrega = latitud_entrega;
        this.longitug_entrega = longitug_entrega;
        this.ciudad_entrega = ciudad_entrega;
        this.km = km;
        this.idayvuelta = idayvuelta;
        this.valor_seguro = valor_seguro;
        this.tipo_servicio = tipo_servicio;
        this.instrucciones = instrucciones;
        this.latitud_zoom = latitud_zoom;
        this.longitud_zoom = longitud_zoom;
    }




    /**
     * Each accessor reads or writes a single field. None of them derives or validates anything, so
     * a setter call changes exactly one value.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    /**
     * The total comes back as text, so combining it with getTotal_envio needs parsing first:
     * "12000" + "3000" as strings gives "120003000", not 15000.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal_envio() {
        return total_envio;
    }

    public void setTotal_envio(String total_envio) {
        this.total_envio = total_envio;
    }

    /**
     * Coordinates come back as text. Double.parseDouble converts them, and a non-numeric value
     * throws NumberFormatException at that call, not here.
     */
    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTipo_pago() {
        return tipo_pago;
    }

    public void setTipo_pago(String tipo_pago) {
        this.tipo_pago = tipo_pago;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDatos_pedido() {
        return datos_pedido;
    }

    public void setDatos_pedido(String datos_pedido) {
        this.datos_pedido = datos_pedido;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getEntrega() {
        return entrega;
    }

    public void setEntrega(String entrega) {
        this.entrega = entrega;
    }

    public String getLatitud_entrega() {
        return latitud_entrega;
    }

    public void setLatitud_entrega(String latitud_entrega) {
        this.latitud_entrega = latitud_entrega;
    }

    public String getLongitug_entrega() {
        return longitug_entrega;
    }

    public void setLongitug_entrega(String longitug_entrega) {
        this.longitug_entrega = longitug_entrega;
    }

    public String getCiudad_entrega() {
        return ciudad_entrega;
    }

    public void setCiudad_entrega(String ciudad_entrega) {
        this.ciudad_entrega = ciudad_entrega;
    }

    /**
     * The distance is text too, so a caller comparing distances must parse it first, because
     * string order puts "10" before "9".
     */
    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getIdayvuelta() {
        return idayvuelta;
    }

    public void setIdayvuelta(String idayvuelta) {
        this.idayvuelta = idayvuelta;
    }

    public String getValor_seguro() {
        return valor_seguro;
    }

    public void setValor_seguro(String valor_seguro) {
        this.valor_seguro = valor_seguro;
    }

    public String getTipo_servicio() {
        return tipo_servicio;
    }

    public void setTipo_servicio(String tipo_servicio) {
        this.tipo_servicio = tipo_servicio;
    }

    public String getInstrucciones() {
        return instrucciones;
    }

    public void setInstrucciones(String instrucciones) {
        this.instrucciones = instrucciones;
    }

    /**
     * This is a third coordinate pair, kept apart from both latitud/longitud and
     * latitud_entrega/longitug_entrega.
     */
    public String getLatitud_zoom() {
        return latitud_zoom;
    }

    public void setLatitud_zoom(String latitud_zoom) {
        this.latitud_zoom = latitud_zoom;
    }

    public String getLongitud_zoom() {
        return longitud_zoom;
    }

    public void setLongitud_zoom(String longitud_zoom) {
        this.longitud_zoom = longitud_zoom;
    }
}
