/*
 * Plain holder for an int icon and a name; the no-argument constructor leaves them at 0 and null.
 */
package com.brivetia.Evoucher_PDV;

public class Product
{
    public int icon;
    public String Name;

    public Product(){
        super();
    }

    public Product(int icon,String Name) {
        super();
        this.icon = icon;
        this.Name = Name;
    }
}
