/*
 * Wraps the server's client-account, authentication, address and order endpoints. Each public
 * method serializes its request object to JSON with the shared Gson, POSTs it through Service to
 * baseUrl plus a fixed path, and adapts the asynchronous ServiceCallback to the caller's callback
 * type. A reply is either parsed into a model (ClientData, ClientAddress, ClientToken, Order or a
 * list) or passed on as the raw string, and errors from Service are forwarded unchanged. Requests
 * should go through the instance from getInstance, since that is the only place baseUrl is filled
 * in.
 */
package br.com.mibevel.clientpresenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.ClientToken;
import br.com.mibevel.provider.model.DTOAddDeviceEmails;
import br.com.mibevel.provider.model.DTOGetOrders;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.model.ResetPassword;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClientService {

  private String baseUrl;
  private static ClientService instance;
  /**
   * One Gson instance serializes every request body and parses every response in this class.
   */
  final Gson gson = new Gson();


  /**
   * baseUrl is copied from MibevelServiceConfig only on first creation. Every later request uses
   * that same URL, even if the config changes.
   */
  static public ClientService getInstance() {
    if (instance == null) {
      instance = new ClientService();
      instance.baseUrl = MibevelServiceConfig.getUrl();
    }
    return instance;
  }

  /**
   * The context is ignored, and this overload returns the same singleton as the no-argument one.
   */
  static public ClientService getInstance(Context context) {
    return getInstance();
  }


  public void userLogin(LoginBody body, final ClientCallback.ClientReturn callback) {
    String loginUrl = baseUrl + "/auth/login";

    Service.post(loginUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {

        // Gson yields null for an empty response body. That case becomes MibevelError(-3), so a
        // successful login never hands a null client to the callback.
        ClientData client_data = gson.fromJson(response, ClientData.class);

        if (client_data != null)
          callback.returnSuccess(client_data);
        else callback.returnError(new MibevelError(-3));
      }
    });
  }

  /**
   * Unlike userLogin, this has no null check, so an empty response body is delivered to
   * returnSuccess as a null ClientData.
   */
  public void validateClient(LoginBody body, final ClientCallback.ClientReturn callback) {
    String loginUrl = baseUrl + "/auth/ValidateClient";

    Service.post(loginUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {

        ClientData client_data = gson.fromJson(response, ClientData.class);
        callback.returnSuccess(client_data);
      }
    });
  }

  /**
   * The whole ClientData object is serialized as the request body, so whichever of its fields are
   * set go to the server to identify the client.
   */
  public void getClient(ClientData client, final ClientCallback.ClientReturn callback) {
    String getclientUrl = baseUrl + "/client/get";

    Service.post(getclientUrl, gson.toJson(client), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        // This uses the same null check as userLogin: an empty body is reported as
        // MibevelError(-3).
        ClientData client_data = gson.fromJson(response, ClientData.class);

        if (client_data != null)
          callback.returnSuccess(client_data);
        else callback.returnError(new MibevelError(-3));
      }
    });
  }


  /**
   * Registration and updateClientData both send a RegisterClientBody and both parse the reply as
   * ClientData without a null check.
   */
  public void registerNewClient(RegisterClientBody body, final ClientCallback.ClientReturn callback) {
    String newClientUrl = baseUrl + "/client/new";

    Service.post(newClientUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientData client_data = gson.fromJson(response, ClientData.class);
        callback.returnSuccess(client_data);
      }
    });
  }


  /**
   * The same RegisterClientBody used for registration carries the changed fields, and the updated
   * client comes back as ClientData.
   */
  public void updateClientData(RegisterClientBody body, final ClientCallback.ClientReturn callback) {
    String updateUrl = baseUrl + "/client/update";

    Service.post(updateUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientData client_data = gson.fromJson(response, ClientData.class);
        callback.returnSuccess(client_data);
      }
    });
  }

  /**
   * This overload parses the reply into a ClientAddress for a ClientAddressReturn callback, and
   * the other overload hits the same endpoint but leaves parsing to its observer.
   */
  public void getAddressFromCep(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
    String addressUrl = baseUrl + "/client/address/getbypostalcode";

    Service.post(addressUrl, gson.toJson(address), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientAddress client_address1 = gson.fromJson(response, ClientAddress.class);
        callback.returnSuccess(client_address1);
      }
    });
  }

  /**
   * This overload hands the raw JSON string to ServiceObserver.returnSuccess, not onSuccess as the
   * sendPin observer overload does, and errors go to onError.
   */
  public void getAddressFromCep(ClientAddress address, final ServiceObserver<ClientAddress> callback) {
    String addressUrl = baseUrl + "/client/address/getbypostalcode";

    Service.post(addressUrl, gson.toJson(address), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.onError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        callback.returnSuccess(response);
      }
    });
  }


  /**
   * The server's reply is parsed into a new ClientAddress, and the address passed in is not
   * updated.
   */
  public void registerNewAddress(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
    String newAddressUrl = baseUrl + "/client/address/new";

    Service.post(newAddressUrl, gson.toJson(address), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientAddress client_address = gson.fromJson(response, ClientAddress.class);
        callback.returnSuccess(client_address);
      }
    });
  }


  /**
   * The callback may be null, and both handlers check it, so the delete can be fired without
   * listening for the result. Any success reply is passed on as the raw string.
   */
  public void removeAddress(@NonNull ClientAddress address, @Nullable final ServiceObserver<String> callback) {
    String newAddressUrl = baseUrl + "/client/address/delete";

    Service.post(newAddressUrl, gson.toJson(address), new ServiceCallback() {

      @Override
      public void returnSuccess(@NonNull String response) {
        if (callback != null) callback.returnSuccess(response);
      }

      @Override
      public void returnError(@NonNull MibevelError error) {
        if (callback != null) callback.onError(error);
      }
    });
  }


  public void getAddresses(ClientData client, final ClientCallback.AddressesReturn callback) {
    String getAddressesUrl = baseUrl + "/client/address/get";

    Service.post(getAddressesUrl, gson.toJson(client), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        // A TypeToken is needed because erasure hides the element type, and without it Gson could
        // not build ClientAddress elements for the list. An empty body yields a null list.
        Type listType = new TypeToken<ArrayList<ClientAddress>>() {
        }.getType();
        List<ClientAddress> client_address = gson.fromJson(response, listType);
        callback.returnSuccess(client_address);
      }
    });
  }

  /**
   * The updated address is parsed from the reply and returned as a new ClientAddress object.
   */
  public void updateAddress(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
    String updateAddressUrl = baseUrl + "/client/address/update";

    Service.post(updateAddressUrl, gson.toJson(address), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientAddress client_address_json = gson.fromJson(response, ClientAddress.class);
        callback.returnSuccess(client_address_json);
      }
    });
  }


  /**
   * The external-login data travels in a RegisterClientBody, and the reply is parsed as ClientData
   * without the empty-body check used in userLogin.
   */
  public void performExternalLogin(RegisterClientBody extraData, final ClientCallback.ClientReturn callback) {
    String externalLoginUrl = baseUrl + "/auth/externallogin";

    Service.post(externalLoginUrl, gson.toJson(extraData), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientData client_data = gson.fromJson(response, ClientData.class);
        callback.returnSuccess(client_data);
      }
    });
  }

  /**
   * This overload reports the raw response string to a ClientCallback.StringReturn, and its twin
   * below reports the same call to a ServiceObserver.
   */
  public void sendPin(LoginBody body, final ClientCallback.StringReturn callback) {
    String sendPinUrl = baseUrl + "/auth/sendpin";

    Service.post(sendPinUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        callback.returnSuccess(response);
      }
    });
  }

  /**
   * Success goes to onSuccess and failure to onError, and resetPassword relies on this overload.
   */
  public void sendPin(@NonNull LoginBody body, final ServiceObserver<String> callback) {
    String sendPinUrl = baseUrl + "/auth/sendpin";

    Service.post(sendPinUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.onError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        callback.onSuccess(response);
      }
    });
  }


  /**
   * The reply to a forgotten-password request is parsed as ClientData and may be null on an empty
   * body.
   */
  public void forgetPassword(LoginBody body, final ClientCallback.ClientReturn callback) {
    String forgotUrl = baseUrl + "/auth/forgetpassword";

    Service.post(forgotUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientData client_data = gson.fromJson(response, ClientData.class);

        callback.returnSuccess(client_data);
      }
    });
  }


  /**
   * A LoginBody with only the email set is built and routed through the observer sendPin, so the
   * request goes to /auth/sendpin and no separate reset endpoint is called.
   */
  public void resetPassword(@NonNull String email, final ServiceObserver<String> callback) {
    LoginBody body = new LoginBody();
    body.setEmail(email);
    sendPin(body, callback);
  }


  /**
   * This path sits under /api_v2/, unlike the other auth calls, and the reply is parsed as a
   * ClientToken rather than ClientData.
   */
  public void loginPin(ResetPassword password, final ClientCallback.ClientTokenReturn callback) {
    String pinAuthUrl = baseUrl + "/api_v2/client/PinAuthentication";

    Service.post(pinAuthUrl, gson.toJson(password), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        ClientToken client_data = gson.fromJson(response, ClientToken.class);
        callback.returnSuccess(client_data);
      }
    });
  }


  public void getOrders(DTOGetOrders getorders, final ClientCallback.OrdersReturn callback) {
    String getordersUrl = baseUrl + "/client/orders";

    Service.post(getordersUrl, gson.toJson(getorders), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {

        // As in getAddresses, the TypeToken keeps the Order element type so that Gson builds Order
        // objects, and an empty body gives a null list.
        Type listType = new TypeToken<ArrayList<Order>>() {
        }.getType();
        List<Order> orders = gson.fromJson(response, listType);

        callback.returnSuccess(orders);
      }
    });
  }

  /**
   * The given Order is sent as the request body, and the detailed Order in the reply is a new
   * object, so the argument is not filled in.
   */
  public void getOrder(Order order, final ClientCallback.OrderReturn callback) {
    String extraordersUrl = baseUrl + "/client/orders/detail";

    Service.post(extraordersUrl, gson.toJson(order), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        Order order_json = gson.fromJson(response, Order.class);
        callback.returnSuccess(order_json);
      }
    });
  }


  /**
   * The server's reply is passed to the callback as the raw string, without parsing.
   */
  public void registerClientSalesChannel(AddRegisterClientSalesChannel body, final ClientCallback.RegisterClientSalesChannelReturn callback) {
    String clientSalesChannelUrl = baseUrl + "/client/corporate/new";

    Service.post(clientSalesChannelUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnError(@NonNull MibevelError error) {
        callback.returnError(error);
      }

      @Override
      public void returnSuccess(@NonNull String response) {
        callback.returnSuccess(response);
      }
    });
  }


  /**
   * Unlike removeAddress, serviceObserver is called without a null check, so it must be non-null.
   * Success goes to returnSuccess with the raw string, and failure goes to onError.
   */
  public void addDeviceEmails(DTOAddDeviceEmails body, final ServiceObserver<String> serviceObserver) {
    String clientSalesChannelUrl = baseUrl + "/client/adddeviceemails";

    Service.post(clientSalesChannelUrl, gson.toJson(body), new ServiceCallback() {
      @Override
      public void returnSuccess(@NonNull String response) {
        serviceObserver.returnSuccess(response);
      }

      @Override
      public void returnError(@NonNull MibevelError error) {
        serviceObserver.onError(error);
      }
    });
  }
}
