/*
 * Only stores a context, a layout id and a Product array passed in; it extends no adapter class
 * and has no methods that use them.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;

public class Product_list_Adapter
{
    int layoutResourceId;
    Context context;
    Product data[] = null;

    public Product_list_Adapter(Context context, int layoutResourceId, Product[] data)
    {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
}
