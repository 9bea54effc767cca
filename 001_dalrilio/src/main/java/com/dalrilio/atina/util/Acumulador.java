/*
 * Totals quantity and money per product key, and tells whether two accumulators hold exactly the
 * same totals.
 */
package com.dalrilio.atina.util;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.util.HashMap;

import org.apache.commons.math3.util.Precision;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Acumulador {
    public static final Logger logger = LoggerFactory.getLogger(Acumulador.class);

    /**
     * Each product maps to an immutable total that add() replaces rather than changes.
     */
    private HashMap<String,Acumuladores> acum= new HashMap<>();
    public void Acumulador() {
    }

    public HashMap<String, Acumuladores> getAcum() {
        return acum;
    }
    
    
    /**
     * Each call adds cantidad to the quantity and adds cantidad*precio, rounded to two decimals,
     * to the amount; the sum itself is not rounded again. Example: add("A",3,1.237) stores 3 and
     * 3.71, then add("A",2,1.5) stores 5 and 6.71.
     */
    public void add(String Producto, double cantidad, double precio){
        logger.debug("        ==========================================================================");
        logger.debug("        Acumula -----------");
        logger.debug("        Producto : "+Producto);
        logger.debug("        Cantidad : "+Double.toString(cantidad));
        logger.debug("        Precio : "+Double.toString(precio));
        if(acum.containsKey(Producto)){
            Acumuladores a = acum.get(Producto);
                          
            acum.put(Producto, 
                    new Acumuladores(
                            cantidad+a.getCantidad(), 
                            Precision.round(cantidad*precio,2)+a.getMonto() ));
        }
        else
            {
                acum.put(Producto, 
                        new Acumuladores(
                                cantidad, 
                                Precision.round(cantidad*precio,2) 
                                ));
            }
        Acumuladores a = acum.get(Producto);
        logger.debug("        Resultado -----------");
        logger.debug("        Cantidad : "+Double.toString(a.getCantidad()));
        logger.debug("        Monto    : "+Double.toString(a.getMonto()));
        logger.debug("        ==========================================================================");
    }
    public boolean comparar(Acumulador AcumC){
        // Equal only when both maps have the same product keys and every pair of totals passes
        // Acumuladores.equals, which compares the doubles exactly; a null argument throws
        // NullPointerException.
        MapDifference<String, Acumuladores> diff = Maps.difference(this.acum, AcumC.getAcum());                
        return diff.areEqual();
        
    }
}
