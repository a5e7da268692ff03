/*
 * Holds three boxed Integer identifiers, ID_AFFECT, ID_COMMAND_TPE and ID_PRODUIT, set by the
 * constructor and replaced through setters. Any of them may be null, and unboxing a null into int
 * throws NullPointerException.
 */
package com.brivetia.Evoucher_PDV.model;

public class affectation_cmd_tpe
{
	Integer ID_AFFECT, ID_COMMAND_TPE, ID_PRODUIT;

	public affectation_cmd_tpe(Integer ID_AFFECT, Integer ID_COMMAND_TPE, Integer ID_PRODUIT)
	{
		this.ID_AFFECT = ID_AFFECT;
		this.ID_COMMAND_TPE = ID_COMMAND_TPE;
		this.ID_PRODUIT = ID_PRODUIT;

	}

	public Integer getID_AFFECT()
	{
		return ID_AFFECT;
	}

	public void setID_AFFECT(Integer ID_AFFECT)
	{
		this.ID_AFFECT = ID_AFFECT;
	}

	public Integer getID_COMMAND_TPE()
	{
		return ID_COMMAND_TPE;
	}

	public void setID_COMMAND_TPE(Integer ID_COMMAND_TPE)
	{
		this.ID_COMMAND_TPE = ID_COMMAND_TPE;
	}

	public Integer getID_PRODUIT()
	{
		return ID_PRODUIT;
	}

	public void setID_PRODUIT(Integer ID_PRODUIT)
	{
		this.ID_PRODUIT = ID_PRODUIT;
	}


}
