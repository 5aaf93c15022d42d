/*
 * Seven backend environments, each with an apiCode from 0 to 6 that indexes
 * BaseUrlConfig.baseUrls.
 */
package app.baseurl;

public enum BaseApiType {
  BASE_API_TEST(0),
  BASE_API_TEST2(1),
  BASE_API_UAT(2),
  BASE_API_FAT(3),
  BASE_API_DEV(4),
  BASE_API_PRODUCT(5),
  BASE_API_PRE_PRODUCT(6);

  public final int apiCode;

  private BaseApiType(int i) {
    apiCode = i;
  }

  public final int getApiCode() {
    return apiCode;
  }
}
