/*
 * Holds one product's accumulated quantity and amount as an immutable pair, with equality and
 * hashing based on both values.
 */
package com.dalrilio.atina.util;

import java.util.Objects;

class Acumuladores {
    private Double cantidad;
    private Double monto;

    public Acumuladores(Double cantidad, Double monto) {
        this.cantidad = cantidad;
        this.monto = monto;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public Double getMonto() {
        return monto;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.cantidad);
        hash = 41 * hash + Objects.hashCode(this.monto);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes means a subclass instance is never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Acumuladores other = (Acumuladores) obj;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        if (!Objects.equals(this.cantidad, other.cantidad)) {
            return false;
        }
        if (!Objects.equals(this.monto, other.monto)) {
            return false;
        }
        return true;
    }
    
}
