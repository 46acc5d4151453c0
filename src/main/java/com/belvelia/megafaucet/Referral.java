package com.belvelia.megafaucet;

public class Referral
{
    String Id;
    String Email;
    String Coins;
    String Cliks;

    Referral(String i, String e, String c)
    {
        Id = i;
        Email = e;
        Cliks = c;
    }
}
