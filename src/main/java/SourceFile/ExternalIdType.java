/*
 * Lists the kinds of external identifiers and credentials a record can carry. Each constant maps
 * to the fixed key string under which it is stored in the database.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum ExternalIdType
{
    STUDIP_LEGACY_ID("studip_id"),
    STUDIP_HASH("studip_hash"),
    LSF_ID("lsf_id"),
    CAMPUS_NET_ID("campus_net_id"),
    ACTIONS_ID("actions_id"),
    EVENTO_ID("evento_id"),
    FUDIS_ID("fudis_id"),
    EENA_ID("eena_id"),
    SEMIRO_ID("semiro_id"),
    CAMPUS_DUAL_ID("campus_dual_id"),
    ORBIS_ID("orbis_id"),
    EWFB_ID("ewfb_id"),
    ESBW_ID("esbw_id"),
    UMANTIS_ID("Umantis-ID"),
    PDF_PASSWORD("pdf_pwd"),
    PKI_CERTIFICATE("pki_crt");

    private String dbName;



    ExternalIdType(@NonNls String s)
    {
        dbName = s;
    }


    /**
     * Returns the stored key. For example, PDF_PASSWORD gives "pdf_pwd".
     */
    public String getDbName()
    {
        return dbName;
    }
}
