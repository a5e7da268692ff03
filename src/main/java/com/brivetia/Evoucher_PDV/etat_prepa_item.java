/*
 * Plain holder for one preparation row. Its five string fields are filled by etat_preparation from
 * the idPreparation, Fournisseur, Commercant, Date and Status keys of the server reply, and are
 * read back through the getters for display.
 */
package com.brivetia.Evoucher_PDV;

public class etat_prepa_item {

	String idpreparation;
	String Fourniseur;
	String commercant;
	String Date;
	String Status;
	
	/**
	 * Leaves all five fields null until the setters are called.
	 */
	public etat_prepa_item() {
		super();
	}

	
	
	public etat_prepa_item(String idpreparation, String fourniseur,
			String commercant, String date, String status) {
		super();
		this.idpreparation = idpreparation;
		Fourniseur = fourniseur;
		this.commercant = commercant;
		Date = date;
		Status = status;
	}



	public String getIdpreparation() {
		return idpreparation;
	}
	public void setIdpreparation(String idpreparation) {
		this.idpreparation = idpreparation;
	}
	public String getFourniseur() {
		return Fourniseur;
	}
	public void setFourniseur(String fourniseur) {
		Fourniseur = fourniseur;
	}
	public String getCommercant() {
		return commercant;
	}
	public void setCommercant(String commercant) {
		this.commercant = commercant;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
	
	
}
