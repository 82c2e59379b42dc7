/*
 * Converts a user-configuration DTO into the app's UserConfigData model. Two injected mappers
 * handle the nested user info and the transaction config, and the two hash strings are copied
 * through unchanged. The two-argument constructor stores the mappers, and the masked constructor
 * builds a fresh default mapper for each bit set in its mask.
 */
package app.auth.mapping;

import com.zalsavel.android.auth.dto.TransactionConfigDto;
import com.zalsavel.android.auth.dto.UserConfigDto;
import com.zalsavel.android.auth.dto.UserInfoDto;

import app.auth.model.TransactionConfig;
import app.auth.model.UserConfigData;
import app.auth.model.TerminalSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserConfigMapper {
   private final UserInfoMapper userInfoMapper;
   private final TransactionConfigMapper transactionConfigMapper;

   public UserConfigMapper(UserInfoMapper userInfoMapper, TransactionConfigMapper transactionConfigMapper) {
      Intrinsics.checkNotNullParameter(userInfoMapper, "userInfoMapper");
      Intrinsics.checkNotNullParameter(transactionConfigMapper, "transactionConfigMapper");
      this.userInfoMapper = userInfoMapper;
      this.transactionConfigMapper = transactionConfigMapper;
   }

   /**
    * Bit 1 of defaultsMask replaces userInfoMapper with a new UserInfoMapper, and bit 2 replaces
    * transactionConfigMapper; for example, mask 3 ignores both passed mappers and mask 0 behaves
    * like the primary constructor.
    */
   public UserConfigMapper(UserInfoMapper userInfoMapper, TransactionConfigMapper transactionConfigMapper, int defaultsMask, DefaultConstructorMarker marker) {
      this((defaultsMask & 1) != 0 ? new UserInfoMapper() : userInfoMapper,
            (defaultsMask & 2) != 0 ? new TransactionConfigMapper() : transactionConfigMapper);
   }

   public UserConfigData map(UserConfigDto from) {
      Intrinsics.checkNotNullParameter(from, "from");
      String userInfoHash = from.getUserInfoHash();
      String transactionConfigHash = from.getTransactionConfigHash();
      UserInfoDto userInfo = from.getUserInfo();
      TerminalSettings mappedUserInfo = this.userInfoMapper.mapUserInfo(userInfo);
      TransactionConfigDto transactionConfig = from.getTransactionConfig();
      TransactionConfig mappedTransactionConfig = this.transactionConfigMapper.map(transactionConfig);
      // The argument order is mapped info, info hash, config hash, mapped config; swapping the two
      // hashes would still compile because both are strings.
      return new UserConfigData(mappedUserInfo, userInfoHash, transactionConfigHash, mappedTransactionConfig);
   }
}
