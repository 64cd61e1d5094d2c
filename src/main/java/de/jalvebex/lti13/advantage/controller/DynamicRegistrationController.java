/*
 * Runs the platform side of LTI dynamic tool registration in three steps. registerStart asks
 * DynamicRegistrationService for the start form and stores the caller's schoolId under the toolId
 * in the "registrationCache" cache. The tool can fetch the platform configuration, whose endpoint
 * URLs all embed the toolId. It then posts its registration to registerTool, which reads the
 * cached schoolId back and builds a Tool from the posted DTO with a newly generated key pair. That
 * Tool is stored through Neo4JBaseService linked to the school. registerStart must come before
 * registerTool for the same toolId, because the cache entry is the only link between the two
 * requests.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.groupservice.model.lti13.dynreg.DynRegMessagesSupportedDTO;
import de.jalvebex.groupservice.model.lti13.dynreg.DynRegPlatformConfigurationDTO;
import de.jalvebex.groupservice.model.lti13.dynreg.DynRegPlatformRegistrationDTO;
import de.jalvebex.groupservice.model.lti13.dynreg.DynRegToolConfigurationAckDTO;
import de.jalvebex.groupservice.model.lti13.dynreg.DynRegToolMessagesSupportedDTO;
import de.jalvebex.groupservice.model.lti13.dynreg.DynRegToolRegistrationDTO;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.dynreg.DynamicRegistrationService;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;
import de.jalvebex.lti13.advantage.constants.ConstantsPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin( origins = "*")
@RequestMapping(path = "/platformapi/v1/lti13/")
public class DynamicRegistrationController {

    /**
     * Key inside the map cached per toolId; registerStart writes it and registerTool reads it.
     */
    private static final String PARAM_SCHOOLID = "schoolId";

    private final Neo4JBaseService neo4JBaseService;

    private final CacheManager cacheManager;

    public static final String PLATFORM_FORMAT = "platform/%s/";

    private static final Logger LOG = LoggerFactory.getLogger(DynamicRegistrationController.class);

    private final String baseUrl;
    private final String platformBaseUrlLtiApi;
    private final DynamicRegistrationService dynamicRegistrationService;

    public DynamicRegistrationController(@Value("${platform.hosturi}") String baseUrl,
                                         DynamicRegistrationService dynamicRegistrationService,
                                         @Autowired Neo4JBaseService neo4JBaseService, @Autowired CacheManager cacheManager) {
        this.baseUrl = baseUrl;
        // Built by plain concatenation, so platform.hosturi must end with a slash. For example
        // "X/" gives "X/platformapi/v1/lti13/".
        this.platformBaseUrlLtiApi = this.baseUrl.concat("platformapi/v1/lti13/");
        this.dynamicRegistrationService = dynamicRegistrationService;
        this.neo4JBaseService = neo4JBaseService;
        this.cacheManager = cacheManager;
    }

    @GetMapping(path = ".well-known/opendid-configuration" )
    public ResponseEntity<DynRegPlatformRegistrationDTO> getConfiguration(@RequestParam String toolId) {
        LOG.info("return openId Configuration for Tool {}",toolId);
        DynRegPlatformRegistrationDTO dto = new DynRegPlatformRegistrationDTO();
        createPlatformRegistrationDto(dto,toolId);
        return ResponseEntity.ok(dto);
    }


    @GetMapping(path = "registerStart" )
    public ResponseEntity<String> getRegistrationStartForm(@RequestParam String toolRegistrationUrl,
                                                    @RequestParam String toolId,
                                                    @RequestParam String schoolId) {
        // Only the body of the service's response is kept; its status and headers are dropped.
        String formHtml = dynamicRegistrationService.initDynRegistration(toolRegistrationUrl, toolId).getBody();

        Map<String,Object> map = new HashMap<>();
        map.put(PARAM_SCHOOLID, schoolId);
        // A second registerStart for the same toolId replaces the earlier schoolId.
        cacheManager.getCache("registrationCache").put(toolId,map);

        return ResponseEntity.ok(formHtml);
    }


    @PostMapping(path = "registerTool")
    public ResponseEntity<DynRegToolConfigurationAckDTO> registerTool( @RequestBody DynRegToolRegistrationDTO toolRegistrionDto, @RequestParam String toolId) {
        LOG.info("ToolRegistrationDTO {}", toolRegistrionDto);
        try {
            // A cache miss makes Cache.get return null, so mapper.get() throws. The catch below
            // then answers 400, and no Tool is created.
            SimpleValueWrapper mapper =(SimpleValueWrapper) cacheManager.getCache("registrationCache").get(toolId);
            Map<String,Object> map = (Map<String, Object>) mapper.get();

            String schoolId = (String)map.get(PARAM_SCHOOLID);

            DynRegToolConfigurationAckDTO result = new DynRegToolConfigurationAckDTO();
            Tool toolToCreate = new Tool();
            toolToCreate.setToolId(toolId);
            toolToCreate.setToolDescription(toolRegistrionDto.getToolConfiguration().getDescription());
            toolToCreate.setToolName(toolRegistrionDto.getToolConfiguration().getDescription());
            toolToCreate.setClientId(toolId);
            toolToCreate.setDeploymentId(toolRegistrionDto.getToolConfiguration().getDeployment_id());
            toolToCreate.setToolUrl(toolRegistrionDto.getToolConfiguration().getDomain());
            toolToCreate.setLoginInitUrl(toolRegistrionDto.getInitiate_login_uri());
            toolToCreate.setToolJwksUrl(toolRegistrionDto.getJwks_uri());
            // The redirect URIs are stored as one string, one per line. For example ["a","b"]
            // becomes "a\nb".
            String redirectUris = StringUtils.join(toolRegistrionDto.getRedirect_uris(),"\n");
            toolToCreate.setRedirectUrls(redirectUris);
            List<DynRegToolMessagesSupportedDTO> messagesSupported = toolRegistrionDto.getToolConfiguration().getMessages_supported();
            String deepLinkUrl = "none";
            // The last LtiDeepLinkingRequest entry wins. If none is present, the deep link URL
            // stays "none". A null messages_supported list or a null type makes this loop throw,
            // which leads to the 400 response.
            for (DynRegToolMessagesSupportedDTO message : messagesSupported) {
                if (message.getType().equals("LtiDeepLinkingRequest")){
                    deepLinkUrl = message.getTarget_link_uri();
                }
            }
            toolToCreate.setDeeplinkUrl(deepLinkUrl);
            // The generator is given a throwaway Tool. Only the PEM key pair and key id it
            // produces are copied onto the Tool that gets stored.
            Tool tempTool = new Tool();
            tempTool.setToolId("kid");
            tempTool  = KeyPairGenerator.getInstance().createNewKeyPair(tempTool);
            toolToCreate.setPublicKeyAsPem(tempTool.getPublicKeyAsPem());
            toolToCreate.setPrivateKeyAsPem(tempTool.getPrivateKeyAsPem());
            toolToCreate.setKeyId(tempTool.getKeyId());

            // Persistence happens only after every field is filled. A failure here also ends in
            // the 400 response.
            this.neo4JBaseService.createToolAndRelation(toolToCreate,schoolId);
            LOG.info("New Tool with Id {} for school {} created ", toolId,schoolId);

            // Every property with the same name is copied from the registration into the
            // acknowledgement. client_id is set afterwards so the copy cannot overwrite it.
            BeanUtils.copyProperties(toolRegistrionDto,result);
            result.setClient_id(toolId);
            return ResponseEntity.ok(result);
        } catch (Exception e) {
            LOG.error("Exception during registration  Message {}", e.getMessage(),e);
            // Any failure, from the cache lookup to persistence, gives an empty 400 response. The
            // cause goes only to the log.
            return ResponseEntity.badRequest().build();
        }
    }

    /**
     * Fills the passed DTO in place. The toolId is placed in the platform/%s/ segment, so the
     * token and jwks URLs match the platform/{platformId} routes of AccessTokenController and
     * JWKSController.
     */
    private void createPlatformRegistrationDto(DynRegPlatformRegistrationDTO registrationDTO, String toolId) {

        registrationDTO.setIssuer(baseUrl);

        registrationDTO.setId_token_signing_alg_values_supported(List.of("RS256"));

        // not needed
        registrationDTO.setClaims_supported(List.of());

        // With toolId "t1" and prefix "X/platformapi/v1/lti13/", this gives
        // "X/platformapi/v1/lti13/platform/t1/token".
        String tokenUrl = String.format(platformBaseUrlLtiApi.concat(PLATFORM_FORMAT).concat("token"), toolId);
        registrationDTO.setToken_endpoint(tokenUrl);

        String loginInUrl =String.format(platformBaseUrlLtiApi.concat(PLATFORM_FORMAT).concat("auth"), toolId);
        registrationDTO.setAuthorization_endpoint(loginInUrl);

        String jwksUri = String.format(platformBaseUrlLtiApi.concat(PLATFORM_FORMAT).concat("jwks"), toolId);
        registrationDTO.setJwks_uri(jwksUri);

        // Points the tool back at registerTool with the toolId as a query parameter. That
        // parameter is the key registerTool uses for its cache lookup.
        String regUrlPlatform = String.format(platformBaseUrlLtiApi.concat("registerTool?toolId=%s"), toolId);
        registrationDTO.setRegistration_endpoint(regUrlPlatform);


        registrationDTO.setToken_endpoint_auth_methods_supported(List.of("private_key_jwt"));

        registrationDTO.setScopes_supported(ConstantsPlatform.SUPPORTED_SCOPES);


        // Replaces the empty list set earlier.
        registrationDTO.setClaims_supported(ConstantsPlatform.SUPPORTED_CLAIMS);

        // configuration

        DynRegPlatformConfigurationDTO platformConfigurationDTO = new DynRegPlatformConfigurationDTO();
        platformConfigurationDTO.setProduct_family_code("LTI_VAADIN_NEO4j");
        platformConfigurationDTO.setVersion("0.0.1");

        platformConfigurationDTO.setVariables(ConstantsPlatform.ALLOWED_VARIABLES);

        DynRegMessagesSupportedDTO ltiLaunchMessage = new DynRegMessagesSupportedDTO();
        ltiLaunchMessage.setType("LtiResourceLinkRequest");

        DynRegMessagesSupportedDTO ltiDeeplinkMessage = new DynRegMessagesSupportedDTO();
        ltiDeeplinkMessage.setType("LtiDeepLinkingRequest");
        // Both message types are listed without target URIs.
        platformConfigurationDTO.setMessages_supported(List.of(ltiLaunchMessage,ltiDeeplinkMessage));

        registrationDTO.setPlatformConfiguration(platformConfigurationDTO);
    }
}
