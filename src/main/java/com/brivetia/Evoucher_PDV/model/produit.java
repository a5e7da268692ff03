/*
 * Holds one product's seven values. They are filled either all at once by the seven-argument
 * constructor or one by one through setters after the empty constructor. Every accessor is a
 * direct read or write with no checks.
 */
package com.brivetia.Evoucher_PDV.model;

	public class produit {
		Integer ID_PRODUIT;
		String NAME_PRODUIT;
		/**
		 * Kept as an Integer, so it can be null and has no range or sign check.
		 */
		Integer MONTANT;
		Integer ID_OPERATEUR;
		Integer ID_DISTRIBUTEUR;
		String FORMULE_DE_RECHARGE;
		String CATEGORIE;

		/**
		 * The empty constructor leaves every field null, so code reading a product built this way
		 * must set the fields first or handle null.
		 */
		public produit() {
		}

		public produit(Integer iDPRODUIT, String nAMEPRODUIT, Integer mONTANT,
					   Integer iDOPERATEUR, Integer iDDISTRIBUTEUR,
					   String fORMULEDERECHARGE, String categorie) {
			ID_PRODUIT = iDPRODUIT;
			NAME_PRODUIT = nAMEPRODUIT;
			MONTANT = mONTANT;
			ID_OPERATEUR = iDOPERATEUR;
			ID_DISTRIBUTEUR = iDDISTRIBUTEUR;
			FORMULE_DE_RECHARGE = fORMULEDERECHARGE;
			CATEGORIE = categorie;
		}

		public Integer getID_PRODUIT() {
			return ID_PRODUIT;
		}

		public void setID_PRODUIT(Integer iDPRODUIT) {
			ID_PRODUIT = iDPRODUIT;
		}

		/**
		 * This accessor pair is named CATEGORIE_PRODUIT but reads and writes the field CATEGORIE,
		 * the same field the constructor's last argument fills.
		 */
		public String getCATEGORIE_PRODUIT() {
			return CATEGORIE;
		}

		public void setCATEGORIE_PRODUIT(String CATEGORIE) {
			this.CATEGORIE = CATEGORIE;
		}

		public String getNAME_PRODUIT() {
			return NAME_PRODUIT;
		}

		public void setNAME_PRODUIT(String nAMEPRODUIT) {
			NAME_PRODUIT = nAMEPRODUIT;
		}

		public Integer getMONTANT() {
			return MONTANT;
		}

		public void setMONTANT(Integer mONTANT) {
			MONTANT = mONTANT;
		}

		public Integer getID_OPERATEUR() {
			return ID_OPERATEUR;
		}

		public void setID_OPERATEUR(Integer iDOPERATEUR) {
			ID_OPERATEUR = iDOPERATEUR;
		}

		public Integer getID_DISTRIBUTEUR() {
			return ID_DISTRIBUTEUR;
		}

		public void setID_DISTRIBUTEUR(Integer iDDISTRIBUTEUR) {
			ID_DISTRIBUTEUR = iDDISTRIBUTEUR;
		}

		public String getFORMULE_DE_RECHARGE() {
			return FORMULE_DE_RECHARGE;
		}

		public void setFORMULE_DE_RECHARGE(String fORMULEDERECHARGE) {
			FORMULE_DE_RECHARGE = fORMULEDERECHARGE;
		}

	}
