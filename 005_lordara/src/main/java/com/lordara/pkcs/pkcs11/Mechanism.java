package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The class Mechanism can be used to specify a
 * PKCS11 Mechanism to operate in an PKCS11 Module, or used to describe a
 * Mechanism supported by an PKCS11 Module
 */
public class Mechanism implements Cloneable, PKCS11Constants
{

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RSA_PKCS_KEY_PAIR_GEN value
     */
    public static final Mechanism RSA_PKCS_KEY_PAIR_GEN = new Mechanism(0x00000000L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RSA_PKCS value
     */
    public static final Mechanism RSA_PKCS = new Mechanism(0x00000001L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RSA_9796 value
     */
    public static final Mechanism RSA_9796 = new Mechanism(0x00000002L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RSA_X_509 value
     */
    public static final Mechanism RSA_X_509 = new Mechanism(0x00000003L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD2_RSA_PKCS value
     */
    public static final Mechanism MD2_RSA_PKCS = new Mechanism(0x00000004L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD5_RSA_PKCS value
     */
    public static final Mechanism MD5_RSA_PKCS = new Mechanism(0x00000005L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA1_RSA_PKCS value
     */
    public static final Mechanism SHA1_RSA_PKCS = new Mechanism(0x00000006L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD128_RSA_PKCS value
     */
    public static final Mechanism RIPEMD128_RSA_PKCS = new Mechanism(0x00000007L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD160_RSA_PKCS value
     */
    public static final Mechanism RIPEMD160_RSA_PKCS = new Mechanism(0x00000008L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RSA_PKCS_OAEP value
     */
    public static final Mechanism RSA_PKCS_OAEP = new Mechanism(0x00000009L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_DSA_KEY_PAIR_GEN value
     */
    public static final Mechanism DSA_KEY_PAIR_GEN = new Mechanism(0x00000010L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DSA value
     */
    public static final Mechanism DSA = new Mechanism(0x00000011L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DSA_SHA1 value
     */
    public static final Mechanism DSA_SHA1 = new Mechanism(0x00000012L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_DH_PKCS_KEY_PAIR_GEN value
     */
    public static final Mechanism DH_PKCS_KEY_PAIR_GEN = new Mechanism(0x00000020L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DH_PKCS_DERIVE value
     */
    public static final Mechanism DH_PKCS_DERIVE = new Mechanism(0x00000021L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_KEY_GEN value
     */
    public static final Mechanism RC2_KEY_GEN = new Mechanism(0x00000100L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_ECB value
     */
    public static final Mechanism RC2_ECB = new Mechanism(0x00000101L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_CBC value
     */
    public static final Mechanism RC2_CBC = new Mechanism(0x00000102L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_MAC value
     */
    public static final Mechanism RC2_MAC = new Mechanism(0x00000103L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_MAC_GENERAL value
     */
    public static final Mechanism RC2_MAC_GENERAL = new Mechanism(0x00000104L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC2_CBC_PAD value
     */
    public static final Mechanism RC2_CBC_PAD = new Mechanism(0x00000105L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC4_KEY_GEN value
     */
    public static final Mechanism RC4_KEY_GEN = new Mechanism(0x00000110L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC4 value
     */
    public static final Mechanism RC4 = new Mechanism(0x00000111L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_KEY_GEN value
     */
    public static final Mechanism DES_KEY_GEN = new Mechanism(0x00000120L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_ECB value
     */
    public static final Mechanism DES_ECB = new Mechanism(0x00000121L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_CBC value
     */
    public static final Mechanism DES_CBC = new Mechanism(0x00000122L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_MAC value
     */
    public static final Mechanism DES_MAC = new Mechanism(0x00000123L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_MAC_GENERAL value
     */
    public static final Mechanism DES_MAC_GENERAL = new Mechanism(0x00000124L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES_CBC_PAD value
     */
    public static final Mechanism DES_CBC_PAD = new Mechanism(0x00000125L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES2_KEY_GEN value
     */
    public static final Mechanism DES2_KEY_GEN = new Mechanism(0x00000130L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_KEY_GEN value
     */
    public static final Mechanism DES3_KEY_GEN = new Mechanism(0x00000131L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_ECB value
     */
    public static final Mechanism DES3_ECB = new Mechanism(0x00000132L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_CBC value
     */
    public static final Mechanism DES3_CBC = new Mechanism(0x00000133L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_MAC value
     */
    public static final Mechanism DES3_MAC = new Mechanism(0x00000134L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_MAC_GENERAL value
     */
    public static final Mechanism DES3_MAC_GENERAL = new Mechanism(0x00000135L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_DES3_CBC_PAD value
     */
    public static final Mechanism DES3_CBC_PAD = new Mechanism(0x00000136L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_KEY_GEN value
     */
    public static final Mechanism CDMF_KEY_GEN = new Mechanism(0x00000140L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_ECB value
     */
    public static final Mechanism CDMF_ECB = new Mechanism(0x00000141L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_CBC value
     */
    public static final Mechanism CDMF_CBC = new Mechanism(0x00000142L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_MAC value
     */
    public static final Mechanism CDMF_MAC = new Mechanism(0x00000143L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_MAC_GENERAL value
     */
    public static final Mechanism CDMF_MAC_GENERAL = new Mechanism(0x00000144L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CDMF_CBC_PAD value
     */
    public static final Mechanism CDMF_CBC_PAD = new Mechanism(0x00000145L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD2 value
     */
    public static final Mechanism MD2 = new Mechanism(0x00000200L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD2_HMAC value
     */
    public static final Mechanism MD2_HMAC = new Mechanism(0x00000201L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD2_HMAC_GENERAL value
     */
    public static final Mechanism MD2_HMAC_GENERAL = new Mechanism(0x00000202L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD5 value
     */
    public static final Mechanism MD5 = new Mechanism(0x00000210L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD5_HMAC value
     */
    public static final Mechanism MD5_HMAC = new Mechanism(0x00000211L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD5_HMAC_GENERAL value
     */
    public static final Mechanism MD5_HMAC_GENERAL = new Mechanism(0x00000212L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA_1 value
     */
    public static final Mechanism SHA_1 = new Mechanism(0x00000220L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA_1_HMAC value
     */
    public static final Mechanism SHA_1_HMAC = new Mechanism(0x00000221L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA_1_HMAC_GENERAL value
     */
    public static final Mechanism SHA_1_HMAC_GENERAL = new Mechanism(0x00000222L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD128 value
     */
    public static final Mechanism RIPEMD128 = new Mechanism(0x00000230L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD128_HMAC value
     */
    public static final Mechanism RIPEMD128_HMAC = new Mechanism(0x00000231L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD128_HMAC_GENERAL value
     */
    public static final Mechanism RIPEMD128_HMAC_GENERAL = new Mechanism(0x00000232L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD160 value
     */
    public static final Mechanism RIPEMD160 = new Mechanism(0x00000240L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD160_HMAC value
     */
    public static final Mechanism RIPEMD160_HMAC = new Mechanism(0x00000241L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RIPEMD160_HMAC_GENERAL value
     */
    public static final Mechanism RIPEMD160_HMAC_GENERAL = new Mechanism(0x00000242L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_KEY_GEN value
     */
    public static final Mechanism CAST_KEY_GEN = new Mechanism(0x00000300L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_ECB value
     */
    public static final Mechanism CAST_ECB = new Mechanism(0x00000301L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_CBC value
     */
    public static final Mechanism CAST_CBC = new Mechanism(0x00000302L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_MAC value
     */
    public static final Mechanism CAST_MAC = new Mechanism(0x00000303L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_MAC_GENERAL value
     */
    public static final Mechanism CAST_MAC_GENERAL = new Mechanism(0x00000304L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST_CBC_PAD value
     */
    public static final Mechanism CAST_CBC_PAD = new Mechanism(0x00000305L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_KEY_GEN value
     */
    public static final Mechanism CAST3_KEY_GEN = new Mechanism(0x00000310L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_ECB value
     */
    public static final Mechanism CAST3_ECB = new Mechanism(0x00000311L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_CBC value
     */
    public static final Mechanism CAST3_CBC = new Mechanism(0x00000312L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_MAC value
     */
    public static final Mechanism CAST3_MAC = new Mechanism(0x00000313L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_MAC_GENERAL value
     */
    public static final Mechanism CAST3_MAC_GENERAL = new Mechanism(0x00000314L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST3_CBC_PAD value
     */
    public static final Mechanism CAST3_CBC_PAD = new Mechanism(0x00000315L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_KEY_GEN value
     */
    public static final Mechanism CAST5_KEY_GEN = new Mechanism(0x00000320L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_KEY_GEN value
     */
    public static final Mechanism CAST128_KEY_GEN = new Mechanism(0x00000320L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_ECB value
     */
    public static final Mechanism CAST5_ECB = new Mechanism(0x00000321L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_ECB value
     */
    public static final Mechanism CAST128_ECB = new Mechanism(0x00000321L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_CBC value
     */
    public static final Mechanism CAST5_CBC = new Mechanism(0x00000322L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_CBC value
     */
    public static final Mechanism CAST128_CBC = new Mechanism(0x00000322L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_MAC value
     */
    public static final Mechanism CAST5_MAC = new Mechanism(0x00000323L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_MAC value
     */
    public static final Mechanism CAST128_MAC = new Mechanism(0x00000323L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_MAC_GENERAL value
     */
    public static final Mechanism CAST5_MAC_GENERAL = new Mechanism(0x00000324L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_MAC_GENERAL value
     */
    public static final Mechanism CAST128_MAC_GENERAL = new Mechanism(0x00000324L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST5_CBC_PAD value
     */
    public static final Mechanism CAST5_CBC_PAD = new Mechanism(0x00000325L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CAST128_CBC_PAD value
     */
    public static final Mechanism CAST128_CBC_PAD = new Mechanism(0x00000325L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_KEY_GEN value
     */
    public static final Mechanism RC5_KEY_GEN = new Mechanism(0x00000330L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_ECB value
     */
    public static final Mechanism RC5_ECB = new Mechanism(0x00000331L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_CBC value
     */
    public static final Mechanism RC5_CBC = new Mechanism(0x00000332L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_MAC value
     */
    public static final Mechanism RC5_MAC = new Mechanism(0x00000333L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_MAC_GENERAL value
     */
    public static final Mechanism RC5_MAC_GENERAL = new Mechanism(0x00000334L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_RC5_CBC_PAD value
     */
    public static final Mechanism RC5_CBC_PAD = new Mechanism(0x00000335L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_KEY_GEN value
     */
    public static final Mechanism IDEA_KEY_GEN = new Mechanism(0x00000340L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_ECB value
     */
    public static final Mechanism IDEA_ECB = new Mechanism(0x00000341);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_CBC value
     */
    public static final Mechanism IDEA_CBC = new Mechanism(0x00000342L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_MAC value
     */
    public static final Mechanism IDEA_MAC = new Mechanism(0x00000343L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_MAC_GENERAL value
     */
    public static final Mechanism IDEA_MAC_GENERAL = new Mechanism(0x00000344L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_IDEA_CBC_PAD value
     */
    public static final Mechanism IDEA_CBC_PAD = new Mechanism(0x00000345L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_GENERIC_SECRET_KEY_GEN value
     */
    public static final Mechanism GENERIC_SECRET_KEY_GEN = new Mechanism(0x00000350L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_CONCATENATE_BASE_AND_KEY value
     */
    public static final Mechanism CONCATENATE_BASE_AND_KEY = new Mechanism(0x00000360L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CONCATENATE_BASE_AND_DATA value
     */
    public static final Mechanism CONCATENATE_BASE_AND_DATA = new Mechanism(0x00000362L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_CONCATENATE_DATA_AND_BASE value
     */
    public static final Mechanism CONCATENATE_DATA_AND_BASE = new Mechanism(0x00000363L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_XOR_BASE_AND_DATA value
     */
    public static final Mechanism XOR_BASE_AND_DATA = new Mechanism(0x00000364L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_EXTRACT_KEY_FROM_KEY value
     */
    public static final Mechanism EXTRACT_KEY_FROM_KEY = new Mechanism(0x00000365L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SSL3_PRE_MASTER_KEY_GEN value
     */
    public static final Mechanism SSL3_PRE_MASTER_KEY_GEN = new Mechanism(0x00000370L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SSL3_MASTER_KEY_DERIVE value
     */
    public static final Mechanism SSL3_MASTER_KEY_DERIVE = new Mechanism(0x00000371L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SSL3_KEY_AND_MAC_DERIVE value
     */
    public static final Mechanism SSL3_KEY_AND_MAC_DERIVE = new Mechanism(0x00000372L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SSL3_MD5_MAC value
     */
    public static final Mechanism SSL3_MD5_MAC = new Mechanism(0x00000380L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SSL3_SHA1_MAC value
     */
    public static final Mechanism SSL3_SHA1_MAC = new Mechanism(0x00000381);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD5_KEY_DERIVATION value
     */
    public static final Mechanism MD5_KEY_DERIVATION = new Mechanism(0x00000390L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_MD2_KEY_DERIVATION value
     */
    public static final Mechanism MD2_KEY_DERIVATION = new Mechanism(0x00000391L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA1_KEY_DERIVATION value
     */
    public static final Mechanism SHA1_KEY_DERIVATION = new Mechanism(0x00000392L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD2_DES_CBC value
     */
    public static final Mechanism PBE_MD2_DES_CBC = new Mechanism(0x000003A0L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD5_DES_CBC value
     */
    public static final Mechanism PBE_MD5_DES_CBC = new Mechanism(0x000003A1);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD5_CAST_CBC value
     */
    public static final Mechanism PBE_MD5_CAST_CBC = new Mechanism(0x000003A2);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD5_CAST3_CBC value
     */
    public static final Mechanism PBE_MD5_CAST3_CBC = new Mechanism(0x000003A3L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD5_CAST5_CBC value
     */
    public static final Mechanism PBE_MD5_CAST5_CBC = new Mechanism(0x000003A4L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_MD5_CAST128_CBC value
     */
    public static final Mechanism PBE_MD5_CAST128_CBC = new Mechanism(0x000003A4L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_CAST5_CBC value
     */
    public static final Mechanism PBE_SHA1_CAST5_CBC = new Mechanism(0x000003A5L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_CAST128_CBC value
     */
    public static final Mechanism PBE_SHA1_CAST128_CBC = new Mechanism(0x000003A5L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_RC4_128 value
     */
    public static final Mechanism PBE_SHA1_RC4_128 = new Mechanism(0x000003A6L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_RC4_40 value
     */
    public static final Mechanism PBE_SHA1_RC4_40 = new Mechanism(0x000003A7L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_DES3_EDE_CBC value
     */
    public static final Mechanism PBE_SHA1_DES3_EDE_CBC = new Mechanism(0x00003A8L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_DES2_EDE_CBC value
     */
    public static final Mechanism PBE_SHA1_DES2_EDE_CBC = new Mechanism(0x00003A9L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_RC2_128_CBC value
     */
    public static final Mechanism PBE_SHA1_RC2_128_CBC = new Mechanism(0x000003AAL);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBE_SHA1_RC2_40_CBC value
     */
    public static final Mechanism PBE_SHA1_RC2_40_CBC = new Mechanism(0x000003ABL);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_PKCS5_PBKD2 value
     */
    public static final Mechanism PKCS5_PBKD2 = new Mechanism(0x000003B0L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_PBA_SHA1_WITH_SHA1_HMAC value
     */
    public static final Mechanism PBA_SHA1_WITH_SHA1_HMAC = new Mechanism(0x000003C0L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_KEY_WRAP_LYNKS value
     */
    public static final Mechanism KEY_WRAP_LYNKS = new Mechanism(0x00000400L);
    /**
     * public static final Mechanism to hold the PKCS#11 CKM_KEY_WRAP_SET_OAEP value
     */
    public static final Mechanism KEY_WRAP_SET_OAEP = new Mechanism(0x00000401L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_KEY_GEN value
     */
    public static final Mechanism SKIPJACK_KEY_GEN = new Mechanism(0x00001000L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_ECB64 value
     */
    public static final Mechanism SKIPJACK_ECB64 = new Mechanism(0x00001001L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_CBC64
     */
    public static final Mechanism SKIPJACK_CBC64 = new Mechanism(0x00001002L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_OFB64 value
     */
    public static final Mechanism SKIPJACK_OFB64 = new Mechanism(0x00001003L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_CFB64 value
     */
    public static final Mechanism SKIPJACK_CFB64 = new Mechanism(0x00001004L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_CFB32 value
     */
    public static final Mechanism SKIPJACK_CFB32 = new Mechanism(0x00001005L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_CFB16 value
     */
    public static final Mechanism SKIPJACK_CFB16 = new Mechanism(0x00001006L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_CFB8 value
     */
    public static final Mechanism SKIPJACK_CFB8 = new Mechanism(0x00001007L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_WRAP value
     */
    public static final Mechanism SKIPJACK_WRAP = new Mechanism(0x00001008L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_PRIVATE_WRAP value
     */
    public static final Mechanism SKIPJACK_PRIVATE_WRAP = new Mechanism(0x00001009L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_SKIPJACK_RELAYX value
     */
    public static final Mechanism SKIPJACK_RELAYX = new Mechanism(0x0000100aL);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_KEA_KEY_PAIR_GEN value
     */
    public static final Mechanism KEA_KEY_PAIR_GEN = new Mechanism(0x00001010L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_KEA_KEY_DERIVE value
     */
    public static final Mechanism KEA_KEY_DERIVE = new Mechanism(0x00001011L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_FORTEZZA_TIMESTAMP
     */
    public static final Mechanism FORTEZZA_TIMESTAMP = new Mechanism(0x00001020L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_KEY_GEN value
     */
    public static final Mechanism BATON_KEY_GEN = new Mechanism(0x00001030L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_ECB128 value
     */
    public static final Mechanism BATON_ECB128 = new Mechanism(0x00001031L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_ECB96 value
     */
    public static final Mechanism BATON_ECB96 = new Mechanism(0x00001032L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_CBC128 value
     */
    public static final Mechanism BATON_CBC128 = new Mechanism(0x00001033L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_COUNTER value
     */
    public static final Mechanism BATON_COUNTER = new Mechanism(0x00001034L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_SHUFFLE value
     */
    public static final Mechanism BATON_SHUFFLE = new Mechanism(0x00001035L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_BATON_WRAP value
     */
    public static final Mechanism BATON_WRAP = new Mechanism(0x00001036L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_ECDSA_KEY_PAIR_GEN value
     */
    public static final Mechanism ECDSA_KEY_PAIR_GEN = new Mechanism(0x00001040L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_ECDSA value
     */
    public static final Mechanism ECDSA = new Mechanism(0x00001041L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_ECDSA_SHA1 value
     */
    public static final Mechanism ECDSA_SHA1 = new Mechanism(0x00001042L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_KEY_GEN value
     */
    public static final Mechanism JUNIPER_KEY_GEN = new Mechanism(0x00001060L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_ECB128 value
     */
    public static final Mechanism JUNIPER_ECB128 = new Mechanism(0x00001061L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_CBC128 value
     */
    public static final Mechanism JUNIPER_CBC128 = new Mechanism(0x00001062L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_COUNTER value
     */
    public static final Mechanism JUNIPER_COUNTER = new Mechanism(0x00001063L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_SHUFFLE value
     */
    public static final Mechanism JUNIPER_SHUFFLE = new Mechanism(0x00001064L);
    /**
     * public static final Mechanism to hold the PKCS#11 CK_JUNIPER_WRAP value
     */
    public static final Mechanism JUNIPER_WRAP = new Mechanism(0x00001065L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_FASTHASH value
     */
    public static final Mechanism FASTHASH = new Mechanism(0x00001070L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_VENDOR_DEFINED value
     */
    public static final Mechanism VENDOR_DEFINED = new Mechanism(0x80000000L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA256_RSA_PKCS value
     */
    public static final Mechanism SHA256_RSA_PKCS = new Mechanism(0x00000040L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA384_RSA_PKCS value
     */
    public static final Mechanism SHA384_RSA_PKCS = new Mechanism(0x00000041L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_SHA512_RSA_PKCS value
     */
    public static final Mechanism SHA512_RSA_PKCS = new Mechanism(0x00000042L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_KEY_GEN value
     */
    public static final Mechanism AES_KEY_GEN = new Mechanism(0x00001080L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_ECB value
     */
    public static final Mechanism AES_ECB = new Mechanism(0x00001081L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_CBC value
     */
    public static final Mechanism AES_CBC = new Mechanism(0x00001082L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_MAC value
     */
    public static final Mechanism AES_MAC = new Mechanism(0x00001083L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_MAC_GENERAL value
     */
    public static final Mechanism AES_MAC_GENERAL = new Mechanism(0x00001084L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_CBC_PAD value
     */
    public static final Mechanism AES_CBC_PAD = new Mechanism(0x00001085L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_CMAC_GENERAL value
     */
    public static final Mechanism AES_CMAC_GENERAL = new Mechanism(0x00001089L);

    /**
     * public static final Mechanism to hold the PKCS#11 CK_AES_CMAC value
     */
    public static final Mechanism AES_CMAC = new Mechanism(0x0000108AL);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_KEY_GEN value
     */
    public static final Mechanism ARIA_KEY_GEN = new Mechanism(0x00000560L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_ECB value
     */
    public static final Mechanism ARIA_ECB = new Mechanism(0x00000561L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_CBC value
     */
    public static final Mechanism ARIA_CBC = new Mechanism(0x00000562L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_MAC value
     */
    public static final Mechanism ARIA_MAC = new Mechanism(0x00000563L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_MAC_GENERAL value
     */
    public static final Mechanism ARIA_MAC_GENERAL = new Mechanism(0x00000564L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_CBC_PAD value
     */
    public static final Mechanism ARIA_CBC_PAD = new Mechanism(0x00000565L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_ECB_ENCRYPT_DATA value
     */
    public static final Mechanism ARIA_ECB_ENCRYPT_DATA = new Mechanism(0x00000566L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_ARIA_CBC_ENCRYPT_DATA value
     */
    public static final Mechanism ARIA_CBC_ENCRYPT_DATA = new Mechanism(0x00000567L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_KEY_GEN value
     */
    public static final Mechanism SEED_KEY_GEN = new Mechanism(0xDE436984L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_ECB value
     */
    public static final Mechanism SEED_ECB = new Mechanism(0xDE436985L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_CBC value
     */
    public static final Mechanism SEED_CBC = new Mechanism(0xDE436986L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_MAC value
     */
    public static final Mechanism SEED_MAC = new Mechanism(0xDE436988L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_MAC_GENERAL value
     */
    public static final Mechanism SEED_MAC_GENERAL = new Mechanism(0xDE436989L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_CBC_PAD value
     */
    public static final Mechanism SEED_CBC_PAD = new Mechanism(0xDE436987L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_ECB_ENCRYPT_DATA value
     */
    public static final Mechanism SEED_ECB_ENCRYPT_DATA = new Mechanism(0xDE436992L);

    /**
     * public static final Mechanism to hold the PKCS#11 CKM_SEED_CBC_ENCRYPT_DATA value
     */
    public static final Mechanism SEED_CBC_ENCRYPT_DATA = new Mechanism(0xDE43698BL);

    /**
     * The bundle is loaded when the class initialises, and a missing Mechanism_Text bundle makes
     * getBundle throw, so the class and all its constants fail to load. This field is declared
     * after every public constant, so it is still null while those constants are being built. The
     * constructor must therefore never use it.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.lordara.i18n.pkcs.pkcs11.Mechanism_Text");

    /**
     * PKCS#11 mechanism code. Codes are unsigned 32-bit values held in a long, so 0x80000000L
     * stays positive here rather than becoming a negative int.
     */
    protected long type;
    /**
     * Parameter handed on with the mechanism as is; null means the mechanism takes no parameter.
     * The public constants are shared objects, so calling setParameter on one of them changes it
     * for every caller. Clone a constant before giving it a parameter.
     */
    protected Object param;

    /**
     * This class should not be created by clients. Use the available public static final mechanisms.
     */
    public Mechanism(long mechanismType)
    {
        // Only the code is set and param starts as null. No check is made on the value, so any
        // code, vendor codes included, can be wrapped.
        type = mechanismType;
    }

    /**
     * Returns the PKCS#11 value for this mechanism.
     */
    public long getMechanismCode() { return type; }

    /**
     * Returns the name for this Mechanism based on the Mechanism value, or,
     * if this Mechanism name is not known, returns the Mechanism code in hex.
     * The string is in the form 0xABCD0123.
     */
    public String getMechanismName()
    {
        // The cast keeps only the low 32 bits, which covers the full range of the codes above. For
        // example, 0x80000000L becomes the int -2147483648 with the same bit pattern, so the
        // lookup key has the same hex digits. Keys in the text bundle must match exactly the form
        // Misc.toFullHexString produces.
        String defaultName = new StringBuffer("0x").append(Misc.toFullHexString((int)type)).toString();
        try
        {
            // A code with no entry makes getString throw MissingResourceException, which is caught
            // below and falls back to the hex string.
            String name = bundle.getString(defaultName);
            // Every path returns either the looked-up name or the hex form, so this method never
            // returns null.
            if (name == null) return defaultName;
            return name;
        }
        catch (MissingResourceException mre) { return defaultName; }
    }

    /**
     * Returns the currently set parameter for this Mechanism.
     */
    public Object getParameter() { return param; }

    /**
     * Sets a parameter for this Mechanism.
     */
    public void setParameter(Object parameter) { param = parameter; }

    /**
     * Compares this mechanism with another.
     */
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof Mechanism)
        {
            Mechanism other = (Mechanism) o;
            // Codes are compared first, so different codes are never equal whatever their
            // parameters. Aliases that share one code, such as CAST5_ECB and CAST128_ECB (both
            // 0x321), are distinct objects but compare equal while neither has a parameter.
            if (other.type != type) return false;
            // With a parameter, equality rests on that object's own equals. If the parameter is an
            // array, it compares by identity, so two mechanisms holding equal-content arrays are
            // not equal.
            if (param != null)
                return param.equals(other.param);
            else
            {
                // Two null parameters are equal; one null and one non-null are not.
                if (other.param != null) return false;
                else return true;
            }
        }
        else
            return false;
    }

    /**
     * Returns a CK_MECHANISM object to represent this mechanism.
     */
    public CK_MECHANISM toCK_MECHANISM()
    {
        // A fresh structure is built on each call, so changes made to it do not reach this
        // Mechanism.
        CK_MECHANISM ret = new CK_MECHANISM();
        ret.type = type;
        // The parameter object is shared, not copied. Mutating it after this call also changes
        // what the structure holds, but a later setParameter here does not.
        ret.param = param;
        return ret;
    }

    /**
     * Only the code is hashed. This keeps hashCode consistent with equals even when the parameter
     * is changed after the object is placed in a hash set. For example, RSA_PKCS hashes to 1, and
     * SEED_KEY_GEN (0xDE436984L) truncates to a negative int.
     */
    public int hashCode() { return (int)type; }

    /**
     * A new Mechanism is built instead of calling Object.clone, so the copy is always a plain
     * Mechanism even when this object is a subclass.
     */
    public Object clone()
    {
        Mechanism ret = new Mechanism(type);
        // This is a shallow copy: the clone and the original share one parameter object. Replacing
        // it with setParameter on one does not affect the other, but mutating it does.
        ret.param = param;
        return ret;
    }

    public String toString() { return null; }

}
