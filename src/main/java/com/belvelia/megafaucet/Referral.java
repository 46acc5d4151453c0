/*
 * Serializable holder for one referral's id, email, coins and clicks as strings.
 */
package com.belvelia.megafaucet;

import java.io.Serializable;

public class Referral implements Serializable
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
