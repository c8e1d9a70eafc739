/*
 * Subclass that adds nothing, so it behaves exactly as ListProvider.
 */
package it.android.demi.elettronica;

import it.android.demi.elettronica.provider.ListProvider;

public class ListProviderFree extends ListProvider {

}
