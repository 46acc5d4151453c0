/*
 * Keeps one lazily created shared instance whose only state is a click listener that callers store
 * and read back.
 */
package com.belvelia.megafaucet;

import android.view.View;

import java.io.Serializable;

public class SingletonAux implements Serializable {
    private static SingletonAux salvataggio = null;
    View.OnClickListener listener;

    private SingletonAux(){

    }

    public static SingletonAux getInstance(){
        if(salvataggio == null)
            salvataggio = new SingletonAux();
        return salvataggio;
    }


}
