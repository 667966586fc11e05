/*
 * Response model for one VIP listing entry: id, name, price, a forever flag and two description
 * strings, each kept in a private field behind a getter and setter that does no checking.
 */
package com.elrebex.design.response;

public class VipListResponseModel
{
    private long id;
    private String name;
    /**
     * The price is kept as text, so its formatting comes from the source and no arithmetic is done
     * on it here.
     */
    private String price;
    /**
     * Stored as an int, not a boolean; the class itself gives its values no meaning.
     */
    private int isForever;
    private String descr1;
    private String descr2;

    public String getDescr1() {
        return descr1;
    }

    public String getDescr2() {
        return descr2;
    }

    public long getId() {
        return id;
    }

    public int getIsForever() {
        return isForever;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setDescr1(String descr1) {
        this.descr1 = descr1;
    }

    public void setDescr2(String descr2) {
        this.descr2 = descr2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsForever(int isForever) {
        this.isForever = isForever;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
