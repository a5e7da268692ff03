/*
 * Pairs a product name with a quantity, both Strings, filled by the two-argument constructor or
 * through setters after the empty one.
 */
package com.brivetia.Evoucher_PDV.model;

public class stock_online_item {
    String Nom_produit;
    /**
     * The quantity is a String, so callers must convert it before any arithmetic.
     */
    String Quantite;

    public stock_online_item() {}

    public stock_online_item(String nom_produit, String quantite) {
        Nom_produit = nom_produit;
        Quantite = quantite;
    }

    public String getNom_produit() {
        return Nom_produit;
    }

    public void setNom_produit(String nom_produit) {
        Nom_produit = nom_produit;
    }

    public String getQuantite() {
        return Quantite;
    }

    public void setQuantite(String quantite) {
        Quantite = quantite;
    }
}
