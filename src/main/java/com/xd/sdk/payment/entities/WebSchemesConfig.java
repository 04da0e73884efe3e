/*
 * The app schemes a web pay page may open (android-scheme.json).
 */
package com.xd.sdk.payment.entities;

import java.util.List;

public class WebSchemesConfig {
    public List<String> intentSchemes;
}
