/*
 * Stand-in for the platform SDK's goods entry; Gson fills the fields from the goods JSON.
 */
package com.changyou.cyisdk.pay.entiy;

public class GoodsEntity {
    private String goods_id;
    private String goods_register_id;
    private String goods_name;
    private String goods_describe;
    private String goods_price;
    private String goods_number;
    private int type;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_register_id() {
        return goods_register_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_describe() {
        return goods_describe;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return goods_register_id + " " + goods_name + " " + goods_price;
    }
}
