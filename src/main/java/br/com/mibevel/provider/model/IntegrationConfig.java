package br.com.mibevel.provider.model;

/**
 * Reply of the integration config request. Nothing reads its fields, so Gson skips them.
 */
public class IntegrationConfig {
}
