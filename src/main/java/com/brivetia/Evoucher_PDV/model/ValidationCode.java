/*
 * Holds a validation record: an int identifier, the code string and a type string, all set by the
 * constructor and changed through setters.
 */
package com.brivetia.Evoucher_PDV.model;

public class ValidationCode
{

	int id;
	int IdValidationCode;
	/**
	 * This field has the same name as its class; inside expressions such as the getter's return,
	 * Java resolves the name to this field, not to the type.
	 */
	String ValidationCode;
	String typeValidation;


	public ValidationCode(int idvalidationcode, String validationcode, String typevalidation)
	{
		this.IdValidationCode = idvalidationcode;
		this.ValidationCode = validationcode;
		this.typeValidation = typevalidation;
	}


	public int getIdValidationCode()
	{
		return IdValidationCode;
	}

	public void setIdValidationCode(int idvalidationCode)
	{
		this.IdValidationCode = idvalidationCode;
	}

	public String getValidationCode()
	{
		return ValidationCode;
	}

	public void setValidationCode(String validationCode)
	{
		this.ValidationCode = validationCode;
	}

	public String getTypeValidation()
	{
		return typeValidation;
	}

	public void setTypeValidation(String typeValidation)
	{
		this.typeValidation = typeValidation;
	}


}
