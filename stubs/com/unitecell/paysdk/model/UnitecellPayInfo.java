// Stand-in for the pay and sign-in SDK's order description: the real SDK is not to be had here.
package com.unitecell.paysdk.model;

public class UnitecellPayInfo {

    private String serverid;
    private String servername;
    private String rolename;
    private int rolelevel;
    private int price;
    private String ext;
    private boolean priceFixed;
    private String cporderid;

    public String getServerid() { return serverid; }
    public void setServerid(String serverid) { this.serverid = serverid; }
    public String getServername() { return servername; }
    public void setServername(String servername) { this.servername = servername; }
    public String getRolename() { return rolename; }
    public void setRolename(String rolename) { this.rolename = rolename; }
    public int getRolelevel() { return rolelevel; }
    public void setRolelevel(int rolelevel) { this.rolelevel = rolelevel; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public boolean isPriceFixed() { return priceFixed; }
    public void setPriceFixed(boolean priceFixed) { this.priceFixed = priceFixed; }
    public String getCporderid() { return cporderid; }
    public void setCporderid(String cporderid) { this.cporderid = cporderid; }
}
